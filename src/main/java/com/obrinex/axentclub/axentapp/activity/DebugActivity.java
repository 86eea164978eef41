/*
 * Preference screen for choosing the API base host. populateHostPreference builds one list from an
 * "Add" entry, two fixed hosts, any hosts stored as JSON under "debug_host" and the current
 * selection, and uses it for both entries and values of the ListPreference. HostChangeListener
 * keeps that same list, so hosts it adds show up in the preference, and it saves each choice and
 * applies it to ApiConfig.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.ApiHostMode;

import app.util.AppPreferences;
import app.util.GsonUtils;

import java.util.ArrayList;

public class DebugActivity extends PreferenceActivity {
    private void populateHostPreference() {
        ArrayList arrayList = new ArrayList();
        // "Add" is not a host: HostChangeListener treats choosing it as a request to type in a new
        // one.
        arrayList.add("Add");
        arrayList.add("http://api.host-one.example/");
        arrayList.add("http://api.host-two.example/");

        // Stored extra hosts are added only when the JSON parses and holds at least one entry.
        ApiHostMode apiHostMode = (ApiHostMode) GsonUtils.fromJson(AppPreferences.getInstance().getString("debug_host"), ApiHostMode.class);
        if (apiHostMode != null && apiHostMode.getApiHostList() != null && apiHostMode.getApiHostList().size() > 0) {
            arrayList.addAll(apiHostMode.getApiHostList());
        }

        String selectDebugHost = AppPreferences.getInstance().getString("debug_select_host");
        // Used when no host has been selected yet.
        if (TextUtils.isEmpty(selectDebugHost)) {
            selectDebugHost = "https://api.host-two.example/";
        }

        // The saved selection is appended when it is not already listed, so setValue below matches
        // an entry.
        if (!arrayList.contains(selectDebugHost)) {
            arrayList.add(selectDebugHost);
        }

        ListPreference listPreference = (ListPreference) findPreference("debug_host");
        // Entries and values are the same strings, so the stored value is the host URL itself.
        listPreference.setEntries((CharSequence[]) arrayList.toArray(new CharSequence[0]));
        listPreference.setEntryValues((CharSequence[]) arrayList.toArray(new CharSequence[0]));
        listPreference.setValue(selectDebugHost);
        // ListPreference replaces "%s" with the currently selected entry.
        listPreference.setSummary("%s");
        // The listener keeps this same list object, so hosts it adds show in the preference
        // entries.
        listPreference.setOnPreferenceChangeListener(new HostChangeListener(this, arrayList, listPreference));
    }

    private void setupHostPreference() {
        populateHostPreference();
    }

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, DebugActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preference);
        setupHostPreference();
    }
}
