/*
 * Checks the two download services end to end except for the transfer itself. The services enqueue
 * DownloadManager requests and keep the id in AppPreferences; completeDownload then plays the
 * DownloadManager's part by writing the file and broadcasting ACTION_DOWNLOAD_COMPLETE. The tests
 * check what the services do next: start the APK install only when the MD5 matches, name and place
 * the resource file, and clear the stored id to 0. The update service is reached either through
 * MainActivity's update dialog or with an intent built by hand.
 */
package com.obrinex.axentclub.axentapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import app.util.AppPreferences;

/** AppUpdateService and ResourceDownloadService, with the test standing in for the download itself. */
public class DownloadServiceTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's shadow of the app's DownloadManager, from which enqueued requests are read
     * back by id.
     */
    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Robolectric numbers downloads from 0, the platform's download ids start at 1. */
    @Before
    public void skipDownloadIdZero() {
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
                .enqueue(new DownloadManager.Request(Uri.parse(server.url())));
    }

    /**
     * Does what the DownloadManager would: fetches the request's URL into its destination, marks it
     * successful and broadcasts the completion.
     */
    private File completeDownload(long id, byte[] replacement) throws Exception {
        // The request the service enqueued under this id; its destination and URI are the ones the
        // service set.
        DownloadManager.Request request = downloads().getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        // The destination's folder may not exist yet in the test filesystem, and Files.write needs
        // it.
        file.getParentFile().mkdirs();
        // A replacement lets a test write bytes other than those the server serves, as the MD5
        // mismatch test does.
        if (replacement != null) {
            Files.write(file.toPath(), replacement);
        } else {
            // Otherwise the whole file is fetched from the request's URL on the test server.
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
        }
        // The status is set before the broadcast, so a service that queries the download on
        // completion finds it successful.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        return file;
    }

    /** The update dialog MainActivity shows after its update check, confirmed; returns the service it starts. */
    private Intent confirmUpdate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog may appear only after the update check returns, so waitFor polls until an
        // AlertDialog is the latest dialog and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The service the positive button asks for is only recorded on the activity's shadow, not
        // run; the tests start it themselves.
        return shadowOf(main).getNextStartedService();
    }

    private long startUpdateService(Intent intent) {
        // Robolectric runs onCreate and then onStartCommand with flags 0 and startId 1; the
        // download id is expected to be stored by the time this returns.
        Robolectric.buildService(AppUpdateService.class, intent).create().startCommand(0, 1);
        return AppPreferences.getInstance().getLong("app_download_id");
    }

    @Test
    public void updateDownloadsTheApkAndInstallsItWhenItsMd5Matches() throws Exception {
        Intent service = confirmUpdate();
        assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.url() + "files/app/axentapp-1.1.0.apk", service.getStringExtra("app_download_url"));
        // A hex MD5 is 32 characters long; only the length is checked here.
        assertEquals(32, service.getStringExtra("app_file_md5").length());

        long id = startUpdateService(service);
        // 0 is also the value stored once a download is handled, so a live id must be above it.
        assertTrue(id > 0);
        File apk = completeDownload(id, null);
        // The APK is written to the public Downloads folder.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getParentFile());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The stored id is cleared to 0 once the finished download has been handled.
        assertEquals(0, AppPreferences.getInstance().getLong("app_download_id"));
    }

    @Test
    public void updateIsNotInstalledWhenTheFileDoesNotMatchItsMd5() throws Exception {
        // Built by hand with a fixed MD5, so no dialog is needed; the bytes written below are not
        // the served APK and do not match it.
        Intent service = new Intent(app, AppUpdateService.class)
                .putExtra("app_download_url", server.url() + "files/app/axentapp-1.1.0.apk")
                .putExtra("app_file_md5", "0123456789abcdef0123456789abcdef");
        completeDownload(startUpdateService(service), "not the package".getBytes());
        // No activity at all is started, install or otherwise.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resourceDownloadGoesToDownloadsAsAxentNameAndReadsItsIdBackOnCompletion() throws Exception {
        String url = server.url() + "files/doc/resource-1.pdf";
        // get() keeps the service instance so isStoppedBySelf can be checked after completion.
        Service service = Robolectric.buildService(ResourceDownloadService.class,
                new Intent(app, ResourceDownloadService.class).putExtra("resource_download_url", url))
                .create().startCommand(0, 1).get();
        long id = AppPreferences.getInstance().getLong("resource_download_id");
        assertTrue(id > 0);
        assertEquals(url, shadowOf(downloads().getRequest(id)).getUri().toString());

        File file = completeDownload(id, null);
        // The name is the URL's last segment, resource-1.pdf, with AXENT_ in front, in the public
        // Downloads folder.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "AXENT_resource-1.pdf"), file);
        assertTrue(file.length() > 0);
        assertEquals(0, AppPreferences.getInstance().getLong("resource_download_id"));
        // Handling the completion also stops the service.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
