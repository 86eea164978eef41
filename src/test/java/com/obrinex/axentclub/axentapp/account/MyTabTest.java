/*
 * Tests the "my" tab of MainActivity in each state. Logged out, it asks for privacy consent before
 * opening login, and entries that need an account lead to login. Logged in, each entry starts its
 * screen or web page. Languages are picked from the districts the stub server sends, and an
 * uploaded avatar must show in both the tab and the account screen. tapRow is shared with
 * MessagesTest.
 */
package com.obrinex.axentclub.axentapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.CommonWebActivity;
import com.obrinex.axentclub.axentapp.activity.DownloadManagerActivity;
import com.obrinex.axentclub.axentapp.activity.FavoriteActivity;
import com.obrinex.axentclub.axentapp.activity.LoginActivity;
import com.obrinex.axentclub.axentapp.activity.MyAccountActivity;
import com.obrinex.axentclub.axentapp.activity.PointStoreActivity;
import com.obrinex.axentclub.axentapp.activity.SelectUserIconActivity;
import com.obrinex.axentclub.axentapp.activity.SettingActivity;
import com.obrinex.axentclub.axentapp.activity.ShareActivity;
import com.obrinex.axentclub.axentapp.activity.SelectLanguageActivity;
import com.obrinex.axentclub.axentapp.activity.UserPointActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import app.config.ApiConfig;
import app.util.AppPreferences;

public class MyTabTest extends AppTestCase {

    @Test
    public void loggedOutTabAsksForPrivacyThenLogin() {
        MainScreen screen = new MainScreen();
        // Logged out, the login text shows and the account entry is hidden.
        assertEquals(View.VISIBLE, screen.my.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, screen.my.findViewById(R.id.tv_account).getVisibility());
        screen.my.findViewById(R.id.tv_login).performClick();
        // The first login tap shows the privacy dialog; accepting it stores isAgreePrivacy, then
        // LoginActivity starts.
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppPreferences.getInstance().getBoolean("isAgreePrivacy"));
        MainScreen.open(shadowOf(screen.main).getNextStartedActivity(), LoginActivity.class);
        // an entry that needs login asks for it
        assertEquals(LoginActivity.class.getName(), screen.tap(R.id.item1).getComponent().getClassName());
    }

    /**
     * Web entries all open CommonWebActivity, with the URL in the common_web_url extra.
     */
    private static void assertWebPage(Intent intent, String url) {
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("common_web_url"));
    }

    @Test
    public void loggedInTabOpensEachEntry() {
        loginAs("13800000001", "demo1234");
        MainScreen screen = new MainScreen();
        assertEquals(View.GONE, screen.my.findViewById(R.id.tv_login).getVisibility());
        assertEquals("Demo User", ((TextView) screen.my.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(MyAccountActivity.class.getName(), screen.tap(R.id.tv_account).getComponent().getClassName());
        assertEquals(FavoriteActivity.class.getName(), screen.tap(R.id.tv_favorites).getComponent().getClassName());
        assertWebPage(screen.tap(R.id.tv_help), ApiConfig.HELP_URL);
        assertEquals(UserPointActivity.class.getName(), screen.tap(R.id.tv_points).getComponent().getClassName());
        assertEquals(PointStoreActivity.class.getName(), screen.tap(R.id.tv_point_store).getComponent().getClassName());
        assertWebPage(screen.tap(R.id.tv_web_link), ApiConfig.APPLY_BLE_URL);
        assertEquals(DownloadManagerActivity.class.getName(), screen.tap(R.id.tv_download).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), screen.tap(R.id.tv_settings).getComponent().getClassName());
        Intent share = screen.tap(R.id.tv_share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(ApiConfig.SHARE_URL, share.getStringExtra("shared_url"));
        assertEquals(SelectLanguageActivity.class.getName(), screen.tap(R.id.item_language).getComponent().getClassName());
        assertWebPage(screen.tap(R.id.item_about), ApiConfig.ABOUT_URL);
        assertWebPage(screen.tap(R.id.item_terms), ApiConfig.TERMS_URL);
        // The constant starts with the base URL set in AppTestCase, so the web pages follow the
        // chosen host.
        assertTrue(ApiConfig.TERMS_URL.startsWith(server.url()));
    }

    static void tapRow(ListView list, int position) {
        // Gets the row from the adapter rather than from the list's children, then fires the
        // item-click listener with the position and id a real tap would give.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    @Test
    public void languageIsPickedFromTheServersLocales() {
        List<String> changed = LoginTest.listen("axent_broadcast_language_changed");
        MainScreen screen = new MainScreen();
        SelectLanguageActivity select = MainScreen.open(screen.tap(R.id.item_language), SelectLanguageActivity.class);
        ListView districts = select.findViewById(R.id.districtListView);
        // The stub server sends three districts, and the third is Europe.
        waitFor(() -> districts.getAdapter().getCount() == 3);
        assertEquals("Europe", ((TextView) districts.getAdapter().getView(2, null, districts).findViewById(R.id.name)).getText().toString());
        tapRow(districts, 2);
        ListView languages = select.findViewById(R.id.languageListView);
        // Europe offers two languages; the second one has the code de.
        assertEquals(2, languages.getAdapter().getCount());
        tapRow(languages, 1);
        select.findViewById(R.id.sureBtn).performClick();
        idle();
        assertTrue(select.isFinishing());
        // Confirming stores the district and language codes and sends a single language-changed
        // broadcast.
        assertEquals("EU", AppPreferences.getInstance().getString("select_district_code"));
        assertEquals("de", AppPreferences.getInstance().getString("select_language_code"));
        assertEquals(List.of("axent_broadcast_language_changed"), changed);
    }

    /**
     * A width of 9 matches the 9 by 7 picture written below, which tells it apart from a default
     * image.
     */
    private static boolean showsPicture(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 9;
    }

    @Test
    public void newAvatarShowsInTabAndAccount() throws Exception {
        loginAs("13800000001", "demo1234");
        MainScreen screen = new MainScreen();
        MyAccountActivity account = MainScreen.open(screen.tap(R.id.tv_account), MyAccountActivity.class);
        account.findViewById(R.id.icon_row).performClick();
        SelectUserIconActivity select = MainScreen.open(shadowOf(account).getNextStartedActivity(), SelectUserIconActivity.class);
        select.findViewById(R.id.galleryBtn).performClick();
        // The gallery button asks for content with a result, and the result is answered with a
        // file URI.
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(9, 7, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(select::isFinishing);
        // The stub server stores the avatar under /files/header/ with the user id 1 in front.
        assertTrue(server.userState("13800000001").contains("/files/header/1-"));
        // Both the account screen and the tab must show the new picture, so the change has to
        // reach both.
        waitFor(() -> showsPicture(account.findViewById(R.id.avatar))
                && showsPicture(screen.my.findViewById(R.id.iv_avatar)));
    }
}
