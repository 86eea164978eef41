/*
 * Drives the app's PushMessageReceiver with the broadcasts and callbacks the JPush SDK would
 * deliver, then checks what the receiver leaves behind: AppPreferences values, requests and user
 * state on the test server, the session's email, the main screen's red dot, app broadcasts and the
 * activity a notification tap starts. The helpers send each broadcast through the Application and
 * call idle() before the asserts run. listenFor records matching app broadcast actions, in arrival
 * order, into the broadcasts list that a test then compares.
 */
package com.obrinex.axentclub.axentapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.MainActivity;
import com.obrinex.axentclub.axentapp.test.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPreferences;
import app.util.BroadcastRegistry;
import app.util.UserSession;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

/** The push receivers in the manifest, handed what JPush would hand them. */
public class PushTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by listenFor's receiver in arrival order; the custom-message test compares it with an
     * exact list, so one extra matching broadcast would fail it.
     */
    private final List<String> broadcasts = new ArrayList<>();

    private void listenFor(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastRegistry.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    /** JPush assigns the id, then broadcasts it to the app's receivers. */
    private void register(String registrationId) {
        JPushInterface.setRegistrationID(app, registrationId);
        // The id is stored before the broadcast goes out, so getRegistrationID can already return
        // it (while collection is authorised) when the receivers handle ACTION_REGISTRATION_ID.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, registrationId));
        idle();
    }

    private void customMessage(String extra) {
        // Only EXTRA_EXTRA is set, so the CustomMessage built from this broadcast has a null title
        // and message; the tests carry their JSON in extra alone.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        idle();
    }

    @Test
    public void registrationIdIsStoredAndSentToTheServerWhenLoggedIn() {
        // While logged out, the id is still stored locally and PUT to the server (e.g. "PUT
        // /user/push-token/reg-logged-out?tokenType=JPush&device=Android"), but no user's state
        // may take it up.
        register("reg-logged-out");
        assertEquals("reg-logged-out", AppPreferences.getInstance().getString("jpush_registration_id"));
        waitFor(() -> server.requests().contains("PUT /user/push-token/reg-logged-out?tokenType=JPush&device=Android"));
        assertFalse(server.userState("13800000001").contains("reg-logged-out"));

        // After login, the same kind of broadcast must reach this user's record, with the token
        // type stored beside it.
        loginAs("13800000001", "demo1234");
        register("reg-1");
        waitFor(() -> server.userState("13800000001").contains("\"pushToken\":\"reg-1\""));
        assertTrue(server.userState("13800000001").contains("\"pushTokenType\":\"JPush\""));
    }

    @Test
    public void mainScreenSendsTheRegistrationIdOnceThePrivacyIsAgreed() {
        loginAs("13800000001", "demo1234");
        // Set directly so MainActivity follows its consented path when created; the id is stored
        // without a broadcast, so only the activity can send it to the server.
        Axentapp.getInstance().privacyAgreed = true;
        JPushInterface.setRegistrationID(app, "reg-main");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.userState("13800000001").contains("\"pushToken\":\"reg-main\""));
    }

    @Test
    public void customMessagesUpdateTheSessionAndShowTheRedDot() {
        loginAs("13800000001", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View dot = main.findViewById(R.id.message_dot);
        // Before any custom message the dot must not be visible; GONE and INVISIBLE both pass.
        assertFalse(dot.getVisibility() == View.VISIBLE);
        // Registered only after setup, so the list holds just the broadcasts caused by the
        // messages below.
        listenFor("axent_broadcast_bind_email", "axent_broadcast_unbind_email", "axent_broadcast_authorization_succ");

        customMessage("{\"data\":{\"type\":\"message\"}}");
        assertTrue(AppPreferences.getInstance().getBoolean("has_new_msg"));
        assertEquals(View.VISIBLE, dot.getVisibility());

        // With status true the email is taken from the nested data; with status false it is
        // cleared to an empty string, not null.
        customMessage("{\"data\":{\"type\":\"email\",\"data\":{\"status\":true,\"email\":\"new@mail.example\"}}}");
        assertEquals("new@mail.example", UserSession.getEmail());
        customMessage("{\"data\":{\"type\":\"email\",\"data\":{\"status\":false}}}");
        assertEquals("", UserSession.getEmail());

        // Calls onMessage directly rather than broadcasting, so the override itself is tested;
        // idle() follows as it does after a broadcast.
        new PushMessageReceiver().onMessage(app, message("{\"data\":{\"type\":\"authorization\",\"data\":{\"status\":true}}}"));
        idle();
        assertEquals("Designer", AppPreferences.getInstance().getString("user_role"));
        // Exact order is bind, unbind, then authorization: one broadcast for each message, and
        // none for the plain "message" type.
        assertEquals(List.of("axent_broadcast_bind_email", "axent_broadcast_unbind_email",
                "axent_broadcast_authorization_succ"), broadcasts);
    }

    @Test
    public void customMessagesAreIgnoredWhenLoggedOut() {
        // Both paths, the broadcast and the direct call, are tried, so neither may set the flag
        // without a login.
        customMessage("{\"data\":{\"type\":\"message\"}}");
        new PushMessageReceiver().onMessage(app, message("{\"data\":{\"type\":\"message\"}}"));
        assertFalse(AppPreferences.getInstance().getBoolean("has_new_msg"));
    }

    @Test
    public void notificationTapOpensTheScreenTheReceiverNames() {
        // No id or extras are set: notificationId stays 0 and notificationExtras stays null.
        NotificationMessage notification = new NotificationMessage();
        notification.notificationTitle = "Spring";
        notification.notificationContent = "New arrivals";
        new PushMessageReceiver().onNotifyMessageOpened(app, notification);

        // The receiver was handed the Application, so the activity it starts is read back from the
        // app's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), opened.getComponent().getClassName());
        // Title and content come back under EXTRA_NOTIFICATION_TITLE and EXTRA_ALERT, the same
        // keys notificationFrom reads them from in a broadcast.
        assertEquals("Spring", opened.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE));
        assertEquals("New arrivals", opened.getStringExtra(JPushInterface.EXTRA_ALERT));

    }

    /**
     * Builds the message for tests that call onMessage without a broadcast; only extra is set.
     */
    private static CustomMessage message(String extra) {
        CustomMessage message = new CustomMessage();
        message.extra = extra;
        return message;
    }
}
