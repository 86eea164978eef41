/*
 * Drives the download manager, the PDF screen and the video screen under Robolectric. Files are
 * written into the Downloads folder of external storage, and remote files come from the test
 * server from AppTestCase. Where a previous screen starts an activity, the test builds the next
 * activity from that intent. Results are read back from the shadow's started activities and
 * services, the files on disk and the server's request log. PDF tests register free space first,
 * then wait for the page label, which stays empty until a document is shown.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.barteksc.pdfviewer.PDFView;
import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.fragment.MyFragment;
import com.obrinex.axentclub.axentapp.service.ResourceDownloadService;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import app.util.FileSystemUtils;
import xyz.doikki.videoplayer.player.VideoView;

/** The download manager, the PDF viewer and the video player. */
public class MediaFilesTest extends AppTestCase {


    /** FileProvider keeps the first test's storage roots in a static cache; each test has new ones. */
    @After
    public void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * The Downloads folder in external storage, where download() writes and where the manager is
     * expected to find its files.
     */
    private static File downloads() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    /** The device's free space (Robolectric reports none unless told). */
    static void giveStorageSpace() {
        // Registers 100000 total, free and available blocks for the app's external cache
        // directory.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalCacheDir(), 100000, 100000, 100000);
    }

    private static File download(String name) throws IOException {
        File file = new File(downloads(), name);
        // mkdirs makes sure Downloads exists before the stream opens, since FileOutputStream fails
        // when the parent folder is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file's own name is written as its content, so each file is non-empty and
            // distinct.
            out.write(name.getBytes());
        }
        return file;
    }

    private static String[] listed(SwipeMenuListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // The adapter's items are the listed file names.
            names[i] = (String) list.getAdapter().getItem(i);
        }
        return names;
    }

    /** Swipes the row open and taps its menu button (0 rename, 1 share, 2 delete). */
    private static void swipeMenu(SwipeMenuListView list, int position, int button) {
        list.openMenu(position);
        // The row at index position among the list's children matches the adapter position only
        // while the first row is at the top, as it is in these short lists. Child 1 of the row
        // holds the menu buttons.
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        ((ViewGroup) row.getChildAt(1)).getChildAt(button).performClick();
        idle();
    }

    private static void confirm() {
        // Taps the positive button of the most recent alert dialog, then idles so its action has
        // run before files or lists are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private PDFActivity openPdf(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class);
        intent.putExtra("title", title);
        // down_load_url takes either a remote URL or a local file path, and both kinds are used
        // below.
        intent.putExtra("down_load_url", url);
        return Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
    }

    private static String pageLabel(PDFActivity pdf) {
        return ((TextView) pdf.findViewById(R.id.page_number)).getText().toString();
    }

    private long requestsFor(String path) {
        // Matches on the end of the request line, so only requests for exactly this file path are
        // counted.
        return server.requests().stream().filter(r -> r.endsWith(path)).count();
    }

    @Test
    public void downloadManagerFromTheMyTabListsTheAxentFilesAndOpensEach() throws IOException {
        // Four AXENT_ files of different kinds, plus one file without the prefix that must not be
        // listed.
        download("AXENT_guide.pdf");
        download("AXENT_clip.mp4");
        download("AXENT_film.rmvb");
        download("AXENT_notes.txt");
        download("other.pdf");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(4).performClick();
        // Tab 4 shows MyFragment. Its download entry starts the manager, and that intent is then
        // used to build DownloadManagerActivity.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                fragment.getView().findViewById(R.id.tv_download).performClick();
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, next).setup().get();
        SwipeMenuListView list = manager.findViewById(R.id.file_list);

        String[] names = listed(list);
        // The names are sorted so the check does not depend on the manager's listing order.
        Arrays.sort(names);
        assertEquals(Arrays.asList("AXENT_clip.mp4", "AXENT_film.rmvb", "AXENT_guide.pdf", "AXENT_notes.txt"), Arrays.asList(names));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = (String) list.getAdapter().getItem(i);
            list.performItemClick(list.getChildAt(i), i, i);
            // getNextStartedActivity removes the intent it returns, so each iteration reads the
            // intent started by its own click.
            Intent opened = shadowOf(manager).getNextStartedActivity();
            // PDFs open in PDFActivity with their local path, .mp4 and .rmvb files open in
            // VideoActivity, and anything else, here the .txt, opens through ACTION_VIEW with a
            // readable content URI.
            if (name.endsWith(".pdf")) {
                assertEquals(PDFActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(new File(downloads(), name).getPath(), opened.getStringExtra("down_load_url"));
            } else if (name.endsWith(".mp4") || name.endsWith(".rmvb")) {
                assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
                assertEquals("content://com.obrinex.axentclub.axentapp.FileProvider", opened.getData().toString().substring(0, 53));
            }
        }
    }

    @Test
    public void downloadManagerSwipeMenuRenamesSharesAndDeletesAfterConfirm() throws IOException {
        download("AXENT_guide.pdf");
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        SwipeMenuListView list = manager.findViewById(R.id.file_list);

        // Button 0 renames. The dialog's view is an EditText, and typing manual gives
        // AXENT_manual.pdf, keeping the prefix and extension. The old file must be gone and the
        // list row updated.
        swipeMenu(list, 0, 0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("manual");
        confirm();
        assertTrue(new File(downloads(), "AXENT_manual.pdf").exists());
        assertFalse(new File(downloads(), "AXENT_guide.pdf").exists());
        assertEquals("AXENT_manual.pdf", list.getAdapter().getItem(0));

        // Button 1 shares through a chooser that wraps an ACTION_SEND intent carrying the renamed
        // file's URI.
        swipeMenu(list, 0, 1);
        Intent chooser = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith("AXENT_manual.pdf"));

        // Button 2 asks first. The file stays until the dialog is confirmed, after which both the
        // file and its row are gone.
        swipeMenu(list, 0, 2);
        assertTrue(new File(downloads(), "AXENT_manual.pdf").exists());
        confirm();
        assertFalse(new File(downloads(), "AXENT_manual.pdf").exists());
        assertEquals(0, list.getAdapter().getCount());

        // a refused storage request offers the app's own settings page, where it can be granted
        manager.onRequestPermissionsResult(0, new String[] {"android.permission.READ_EXTERNAL_STORAGE"},
                new int[] {PackageManager.PERMISSION_DENIED});
        // The positive button of the dialog shown after the refusal opens the app details settings
        // page for this package.
        confirm();
        Intent settings = shadowOf(manager).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + manager.getPackageName(), settings.getDataString());
    }

    @Test
    public void pdfDownloadsTheFileFirstThenShowsItsRealPages() {
        loginAs("13800000002", "dealer1234");
        // Free space is registered before opening because the document is saved to storage before
        // it is shown.
        giveStorageSpace();
        String url = server.url() + "files/doc/resource-3.pdf";
        PDFActivity pdf = openPdf("Aurora installation guide", url);
        // The label is filled only once the download has finished and the document is shown, so
        // the test waits for it.
        waitFor(() -> !pageLabel(pdf).isEmpty());

        // The label reads current/total, counting pages from 1, and this document has two pages.
        assertEquals("1/2", pageLabel(pdf));
        // The download is kept at the path getPdfFilePath derives from the URL.
        assertTrue(FileSystemUtils.fileExists(FileSystemUtils.getPdfFilePath(url)));
        ((PDFView) pdf.findViewById(R.id.pdf_view)).jumpTo(1);
        assertEquals("2/2", pageLabel(pdf));

        // The right icon starts ResourceDownloadService for the same URL. The more icon opens
        // ShareActivity with the title and the URL.
        pdf.findViewById(R.id.topbar_right_image).performClick();
        Intent service = shadowOf(pdf).getNextStartedService();
        assertEquals(ResourceDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(url, service.getStringExtra("resource_download_url"));
        pdf.findViewById(R.id.topbar_more_image).performClick();
        Intent share = shadowOf(pdf).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Aurora installation guide", share.getStringExtra("shared_title"));
        assertEquals(url, share.getStringExtra("shared_url"));
    }

    @Test
    public void pdfOpensTheCachedCopyAndLocalFilesWithoutDownloading() throws IOException {
        giveStorageSpace();
        String url = server.url() + "files/doc/resource-4.pdf";
        PDFActivity first = openPdf("Halo installation guide", url);
        waitFor(() -> !pageLabel(first).isEmpty());
        // After the first open there is exactly one request for this file.
        assertEquals(1, requestsFor("/files/doc/resource-4.pdf"));

        // The label is read straight after setup with no waiting, so the cached copy must already
        // be shown by then.
        PDFActivity cached = openPdf("Halo installation guide", url);
        assertEquals(pageLabel(first), pageLabel(cached));
        File local = download("AXENT_halo.pdf");
        // The cached copy is placed in Downloads and opened by local path instead of URL. The
        // request count stays at one across all three opens.
        Files.copy(new File(FileSystemUtils.getPdfFilePath(url)).toPath(), local.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        PDFActivity opened = openPdf(local.getName(), local.getPath());
        assertEquals(pageLabel(first), pageLabel(opened));
        assertEquals(1, requestsFor("/files/doc/resource-4.pdf"));
    }

    @Test
    public void pdfThatCannotBeDownloadedShowsTheErrorState() {
        giveStorageSpace();
        // The request for this file is still sent once. The screen must then show LoadingWidget's
        // error container and leave the page label empty.
        PDFActivity pdf = openPdf("Missing", server.url() + "files/doc/missing.txt");
        waitFor(() -> requestsFor("/files/doc/missing.txt") == 1);
        LoadingWidget loading = pdf.findViewById(R.id.root_loading);
        waitFor(() -> loading.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        assertEquals("", pageLabel(pdf));
    }

    @Test
    public void videoPlaysTheGivenUrlSharesItWithNameAndCoverAndPausesWhenLeft() {
        loginAs("13800000002", "dealer1234");
        // Every media source reports a duration of 10000 ms and a preparation delay of 0 ms, so
        // the shadow player can prepare the URL and reach the playing state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        String url = server.url() + "files/video/resource-5.mp4";
        String cover = server.url() + "files/pic/resource-5.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("video_url", url);
        intent.putExtra("file_name", "Aurora in use");
        intent.putExtra("file_cover", cover);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoView player = controller.get().findViewById(R.id.player);
        waitFor(() -> player.getCurrentPlayState() == VideoView.STATE_PLAYING);

        // Sharing passes the URL, the cover and the file name, the name going under
        // shared_description.
        controller.get().findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(url, share.getStringExtra("shared_url"));
        assertEquals(cover, share.getStringExtra("shared_cover"));
        assertEquals("Aurora in use", share.getStringExtra("shared_description"));
        // Pausing the activity through its controller must also pause the player.
        controller.pause();
        assertEquals(VideoView.STATE_PAUSED, player.getCurrentPlayState());
    }
}
