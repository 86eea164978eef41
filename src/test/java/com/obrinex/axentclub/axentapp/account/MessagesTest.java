/*
 * Follows a message push end to end: a JPush broadcast of type "message" shows the main screen's
 * dot, and tapping the user icon hides it and opens UserMessageActivity. That screen's
 * pull-to-refresh list pages through the stub server's messages, reloads the first page on a pull
 * down, and marks a tapped row as read.
 */
package com.obrinex.axentclub.axentapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.UserMessageActivity;

import org.junit.Test;

public class MessagesTest extends AppTestCase {

    @Test
    public void pushShowsTheDotAndTheListPagesReadsAndOpens() {
        loginAs("13800000001", "demo1234");
        MainScreen screen = new MainScreen();
        View dot = screen.main.findViewById(R.id.message_dot);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        // The extra is JSON whose data field is itself a JSON string, hence the doubled escaping;
        // only its type is given.
        push.putExtra("cn.jpush.android.EXTRA", "{\"data\":\"{\\\"type\\\":\\\"message\\\"}\"}");
        screen.main.sendBroadcast(push);
        idle();
        assertEquals(View.VISIBLE, dot.getVisibility());

        screen.main.findViewById(R.id.user_icon).performClick();
        // The dot is hidden on the tap, before the message screen is built.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        UserMessageActivity messages = MainScreen.open(shadowOf(screen.main).getNextStartedActivity(), UserMessageActivity.class);
        PullToRefreshListView pull = messages.findViewById(R.id.user_message_list);
        ListView list = pull.getRefreshableView();
        // rows plus the pull header and footer
        waitFor(() -> list.getAdapter().getCount() == 52);
        // The first page asks with the offset start-of-pagination and a limit of 50.
        assertTrue(server.requests().contains("GET /user/messages?type=all&offset=start-of-pagination&limit=50"));
        assertTrue(pull.pullUpToRefresh());
        // 55 minus the header and footer is 53 rows, so the second page added 3, fewer than the
        // limit.
        waitFor(() -> list.getAdapter().getCount() == 55);
        assertTrue(server.requests().contains("GET /user/messages?type=all&offset=50&limit=50"));
        // After a page shorter than the limit, a further pull up is refused.
        assertFalse("the last page was loaded", pull.pullUpToRefresh());
        assertTrue(pull.pullDownToRefresh());
        // A pull down reloads the first page in place of the list, so the count falls back to 52.
        waitFor(() -> list.getAdapter().getCount() == 52);

        // Position 0 is the pull header, so position 1 is the first message row; the stub server
        // then records m3 as read.
        MyTabTest.tapRow(list, 1);
        waitFor(() -> server.userState("13800000001").contains("\"readMessages\":[\"m3\"]"));
        // Only order links are handed on, and this version opens no order screen.
        assertNull(shadowOf(messages).getNextStartedActivity());
    }
}
