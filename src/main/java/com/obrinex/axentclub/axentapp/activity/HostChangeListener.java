/*
 * Preference change listener for the debug host list. Choosing "Add" opens a text-input dialog
 * whose OK button is handled by HostAddDialogListener. Choosing any other entry saves it as
 * "debug_select_host" and sets it as the ApiConfig base URL. hostList and hostPreference are the
 * objects DebugActivity built, and the dialog handler changes them through this listener.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;

import app.config.ApiConfig;
import app.util.AppPreferences;

import java.util.List;

class HostChangeListener implements Preference.OnPreferenceChangeListener {
    final DebugActivity debugActivity;
    final List hostList;
    final ListPreference hostPreference;

    HostChangeListener(DebugActivity debugActivity, List list, ListPreference listPreference) {
        this.debugActivity = debugActivity;
        this.hostList = list;
        this.hostPreference = listPreference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The "Add" sentinel opens the input dialog, and returning false keeps the preference from
        // storing "Add" as its value.
        if (newValue.equals("Add")) {
            EditText input = new EditText(this.debugActivity);
            input.setHint("http(s)://");
            new AlertDialog.Builder(this.debugActivity)
                    .setTitle("请输入")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setView(input)
                    .setPositiveButton("确定", new HostAddDialogListener(this, input))
                    .setNegativeButton("取消", null)
                    .show();
            return false;
        } else {
            String hostUrl = (String) newValue;
            AppPreferences.getInstance().putString("debug_select_host", hostUrl);
            ApiConfig.setBaseUrl(hostUrl);
            // Returning true lets the ListPreference store the new value and refresh its summary.
            return true;
        }
    }
}
