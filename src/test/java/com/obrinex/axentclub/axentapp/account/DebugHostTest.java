/*
 * Checks that the debug screen's host list, opened from the main screen's debug icon, starts on
 * the stub server's URL and lets a tester add a host or pick an existing one, with later requests
 * going to the chosen host. A second stub server gives a distinct URL to add and is stopped in a
 * finally block. The pick helper copies a ListPreference choice: the change listener is asked
 * first, and the value is stored only when it accepts.
 */
package com.obrinex.axentclub.axentapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.widget.EditText;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.DebugActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.StubServer;

public class DebugHostTest extends AppTestCase {

    /** What ListPreference does with the entry the user picks from its list. */
    private static void pick(ListPreference hosts, String value) {
        // Only a value the listener accepts is stored, so the listener decides whether a pick
        // sticks, as with a real list tap.
        if (hosts.getOnPreferenceChangeListener().onPreferenceChange(hosts, value)) {
            hosts.setValue(value);
        }
        // Runs whatever the listener posted, such as a dialog, before the caller looks.
        idle();
    }

    @Test
    public void addedOrPickedHostTakesLaterRequests() {
        MainScreen screen = new MainScreen();
        screen.main.findViewById(R.id.debug_icon).performClick();
        DebugActivity debug = MainScreen.open(shadowOf(screen.main).getNextStartedActivity(), DebugActivity.class);
        ListPreference hosts = (ListPreference) debug.findPreference("debug_host");
        // The first entry is the Add action, and the value starts on the URL that AppTestCase set.
        assertEquals("Add", hosts.getEntries()[0].toString());
        assertEquals(server.url(), hosts.getValue());

        StubServer other = StubServer.start(0);
        try {
            pick(hosts, "Add");
            AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText input = (EditText) shadowOf(add).getView();
            // An ftp URL is refused: the value stays on the first server, and the same dialog
            // takes the next attempt.
            input.setText("ftp://not-a-host/");
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(server.url(), hosts.getValue());
            input.setText(other.url());
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(other.url(), hosts.getValue());
            assertTrue(Arrays.asList(hosts.getEntryValues()).contains(other.url()));
            // A fresh main screen makes the app send requests, and the wait ends once the added
            // host has received at least one.
            new MainScreen();
            waitFor(() -> !other.requests().isEmpty());

            // The count is saved so that the wait needs a request made after the switch back, not
            // an earlier one.
            int before = server.requests().size();
            pick(hosts, server.url());
            assertEquals(server.url(), hosts.getValue());
            new MainScreen();
            waitFor(() -> server.requests().size() > before);
        } finally {
            other.stop();
        }
    }
}
