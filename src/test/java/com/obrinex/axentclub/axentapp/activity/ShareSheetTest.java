/*
 * Checks ShareActivity's hand-off to WXEntryActivity. openSheet launches the sheet from a bare
 * host and waits for its panel, then each test taps a share target and reads the extras of the
 * intent that tap starts. A remote cover is downloaded to the path FileSystemUtils.getPicFilePath
 * gives before the hand-off. A cover given as a resource id string is passed on unchanged, with no
 * server request. WXEntryActivity, built from the same intent, is checked only for its toast and
 * for finishing.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.util.FileSystemUtils;

/** The share sheet hands the share to WeChat through WXEntryActivity; WeChat itself isn't here. */
public class ShareSheetTest extends AppTestCase {

    private ShareActivity openSheet(String title, String cover, String url, String description) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(host, title, cover, url, description);
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The panel is shown after setup, so tests wait for it before tapping a target.
        waitFor(() -> sheet.findViewById(R.id.ll_share_panel).getVisibility() == View.VISIBLE);
        return sheet;
    }

    @Test
    public void timelineShareDownloadsARemoteCoverThenHandsEverythingToWeChat() {
        // Prepares storage, using MediaFilesTest's helper, so the downloaded cover can be written
        // to a file.
        MediaFilesTest.giveStorageSpace();
        String cover = server.url() + "files/pic/resource-3.png";
        String url = server.url() + "files/doc/resource-3.pdf";
        ShareActivity sheet = openSheet("Aurora installation guide", cover, url, "Fitting steps");

        sheet.findViewById(R.id.rl_wechat_timeline).performClick();
        // The cover download finishes before the intent is started, so this waits for it. toCircle
        // true marks the timeline target, and the sheet finishes once it has handed off.
        waitFor(() -> shadowOf(sheet).peekNextStartedActivity() != null);
        Intent request = shadowOf(sheet).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.getBooleanExtra("toCircle", false));
        assertEquals("Aurora installation guide", request.getStringExtra("shared_title"));
        assertEquals(url, request.getStringExtra("shared_url"));
        assertEquals("Fitting steps", request.getStringExtra("shared_description"));
        assertEquals(FileSystemUtils.getPicFilePath(cover), request.getStringExtra("shared_cover"));
        assertTrue(FileSystemUtils.fileExists(request.getStringExtra("shared_cover")));
        assertTrue(server.requests().contains("GET /files/pic/resource-3.png"));
        assertTrue(sheet.isFinishing());

        // In the test environment WXEntryActivity shows share_weixin_none and finishes.
        WXEntryActivity wechat = Robolectric.buildActivity(WXEntryActivity.class, request).setup().get();
        assertEquals(wechat.getString(R.string.share_weixin_none), ShadowToast.getTextOfLatestToast());
        assertTrue(wechat.isFinishing());
    }

    @Test
    public void friendShareWithAnAppPictureAsCoverHandsItOverWithoutDownloading() {
        // The cover is the text of R.mipmap.icon_bro's id; the friend target sends toCircle false
        // at once, and an empty request log shows nothing was fetched.
        String cover = String.valueOf(R.mipmap.icon_bro);
        ShareActivity sheet = openSheet("Try the app", cover, server.url() + "share", "Bathrooms made smart");

        sheet.findViewById(R.id.rl_wechat_friend).performClick();
        Intent request = shadowOf(sheet).getNextStartedActivity();
        assertFalse(request.getBooleanExtra("toCircle", true));
        assertEquals(cover, request.getStringExtra("shared_cover"));
        assertTrue(server.requests().isEmpty());
    }
}
