/*
 * Handles the OK button of the add-host dialog that HostChangeListener opens. It checks the typed
 * URL, adds it to the shared host list and preference entries if it is new, selects it, saves it
 * as "debug_select_host" and applies it through ApiConfig. Only the selection is saved, so on the
 * next visit populateHostPreference appends it again because it is missing from the base list.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import app.config.ApiConfig;
import app.util.AppPreferences;

class HostAddDialogListener implements DialogInterface.OnClickListener {
    final HostChangeListener outer;
    final EditText input;

    HostAddDialogListener(HostChangeListener outerListener, EditText editText) {
        this.outer = outerListener;
        this.input = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String hostUrl = this.input.getText().toString().trim();
        if (!TextUtils.isEmpty(hostUrl) && (hostUrl.startsWith("http://") || hostUrl.startsWith("https://"))) {
            // A host already in the list is just selected, so the list never holds the same host
            // twice.
            if (!this.outer.hostList.contains(hostUrl)) {
                this.outer.hostList.add(hostUrl);
                this.outer.hostPreference.setEntries((CharSequence[]) this.outer.hostList.toArray(new CharSequence[0]));
                this.outer.hostPreference.setEntryValues((CharSequence[]) this.outer.hostList.toArray(new CharSequence[0]));
            }

            this.outer.hostPreference.setValue(hostUrl);
            AppPreferences.getInstance().putString("debug_select_host", hostUrl);
            ApiConfig.setBaseUrl(hostUrl);
            dialogInterface.dismiss();
        }
    }
}
