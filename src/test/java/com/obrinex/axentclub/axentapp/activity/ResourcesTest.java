/*
 * Drives the resources screens with Robolectric against the stub server from AppTestCase: the
 * resources tab of MainActivity, SchoolSubActivity's paged resource list, and
 * ResourceDownloadActivity with its viewer, download, permission and email paths. Most tests log
 * in with loginAs, open a screen through the private helpers, and then use waitFor until
 * asynchronous loads fill the views. They then check widgets, started intents and the request log
 * server.requests(). The helpers chain: openSchool starts SchoolSubActivity from a bare host
 * activity and waits for rows, openFirstTile taps that list's first tile and builds the
 * ResourceDownloadActivity it launches, and resourceRow reads that screen's first resource row.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.DownloadCenterListBean;
import com.obrinex.axentclub.axentapp.service.ResourceDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import app.config.ApiConfig;
import app.fragment.ResourceFragment;
import app.fragment.ResourceTabFragment;
import app.util.AppPreferences;

/** Resources tab, school resources and the resource download screen against the stub server. */
public class ResourcesTest extends AppTestCase {

    /**
     * Login shared by the dealer tests; customersSeeNoDealerParts logs in with another number and
     * expects the download, share and email widgets hidden.
     */
    private static final String DEALER = "13800000002";

    /**
     * Keeps only logged requests whose text contains "Resource" (case-sensitive), such as
     * findCompositeResource and sendCompositeResource calls.
     */
    private List<String> resourceRequests() {
        return server.requests().stream().filter(r -> r.contains("Resource")).collect(Collectors.toList());
    }

    /**
     * Returns the first fragment of the given class. A negative typeId accepts any such fragment;
     * otherwise its "typeId" argument must match, so typeId 1 picks the page built for type 1. It
     * throws AssertionError instead of returning null, so a missing page fails with the class
     * name.
     */
    private static Fragment fragmentOf(List<Fragment> fragments, Class<?> type, int typeId) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && (typeId < 0 || fragment.getArguments().getInt("typeId") == typeId)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The indicator holds one container whose children are the tab views, so tab i is
     * tabsOf(indicator).getChildAt(i).
     */
    private static ViewGroup tabsOf(View indicator) {
        return (ViewGroup) ((ViewGroup) indicator).getChildAt(0);
    }

    /** MainActivity's resources tab (4th) with its type pages loaded. */
    private ResourceTabFragment openResourcesTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
        // Passing -1 checks only the class, since there is a single ResourceTabFragment to find.
        ResourceTabFragment tab = (ResourceTabFragment) fragmentOf(main.getSupportFragmentManager().getFragments(),
                ResourceTabFragment.class, -1);
        // The type pages are child fragments added after the tab opens; waiting for at least one
        // keeps callers from reading an empty child manager.
        waitFor(() -> tab.getChildFragmentManager().getFragments().size() > 0);
        return tab;
    }

    private static GridView gridOf(Fragment page) {
        // The inner GridView of the pull-to-refresh grid carries the adapter and the item clicks
        // the tests perform.
        return ((PullToRefreshGridView) page.getView().findViewById(R.id.toutiao_grid)).getRefreshableView();
    }

    /**
     * The ListView wraps its adapter in a HeaderViewListAdapter, so the wrapped adapter's count
     * gives data rows without headers or footers; each row shows two resources, so 20 resources
     * make 10 rows.
     */
    private static int rows(PullToRefreshListView list) {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    private SchoolSubActivity openSchool(int typeId, String title) {
        // A plain host calls SchoolSubActivity.start, and the intent it records builds the real
        // screen, so the extras that start puts in are exercised too.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolSubActivity.start(host, typeId, title);
        SchoolSubActivity school = Robolectric.buildActivity(SchoolSubActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        PullToRefreshListView list = school.findViewById(R.id.list);
        // The first page arrives from the server after setup, so this waits until the adapter is
        // set and holds rows.
        waitFor(() -> list.getRefreshableView().getAdapter() != null && rows(list) > 0);
        return school;
    }

    /** The ResourceDownloadActivity that a tap on the school screen's first tile starts. */
    private ResourceDownloadActivity openFirstTile(SchoolSubActivity school) {
        ListView list = ((PullToRefreshListView) school.findViewById(R.id.list)).getRefreshableView();
        // getView(0, null, list) inflates a fresh view for the first row, so no measure or layout
        // pass is needed before clicking its left tile.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        row.findViewById(R.id.left_container).performClick();
        Intent next = shadowOf(school).getNextStartedActivity();
        assertEquals(ResourceDownloadActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ResourceDownloadActivity.class, next).setup().get();
    }

    private static String firstTileName(SchoolSubActivity school) {
        ListView list = ((PullToRefreshListView) school.findViewById(R.id.list)).getRefreshableView();
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        // Tests poll this title to see a tab switch replace the list's contents.
        return ((TextView) row.findViewById(R.id.left_title)).getText().toString();
    }

    private static View resourceRow(ResourceDownloadActivity download) {
        // First child of the resource container, the row for the resource passed in the intent.
        return ((ViewGroup) download.findViewById(R.id.resource_container)).getChildAt(0);
    }

    @Test
    public void resourcesTabShowsTypesAsTabsAndEachTabItsSubTypes() {
        // With this login the indicator shows three types; the logged-out test below expects two.
        loginAs("13800000001", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ResourceTabFragment tab = openResourcesTab(main);

        ViewGroup tabs = tabsOf(tab.getView().findViewById(R.id.tab_indicator));
        assertEquals(3, tabs.getChildCount());
        assertEquals("Downloads", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Dealer zone", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Clicking the second tab must move the ViewPager to page 1, so tabs and pages stay in
        // step.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) tab.getView().findViewById(R.id.view_pager)).getCurrentItem());

        List<Fragment> pages = tab.getChildFragmentManager().getFragments();
        // The page whose typeId argument is 1 must show 3 tiles, and the log must hold the
        // parentId=1 query that loaded them.
        GridView downloads = gridOf(fragmentOf(pages, ResourceFragment.class, 1));
        waitFor(() -> downloads.getAdapter().getCount() == 3);
        assertTrue(server.requests().contains("GET /catalog/findCompositeResourceType?parentId=1&language=&userRegion=axentapp_CN"));

        // Position 2 (Photos) opens PhotoActivity instead of the school list. Position 0
        // (Catalogues, id 11) opens SchoolSubActivity with the id in "resource_bean" and the name
        // in "title".
        downloads.performItemClick(null, 2, 2); // Photos, id 80
        assertEquals(PhotoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        downloads.performItemClick(null, 0, 0); // Catalogues, id 11
        Intent school = shadowOf(main).getNextStartedActivity();
        assertEquals(SchoolSubActivity.class.getName(), school.getComponent().getClassName());
        assertEquals(11, school.getIntExtra("resource_bean", 0));
        assertEquals("Catalogues", school.getStringExtra("title"));
    }

    @Test
    public void resourcesTabWhenLoggedOutShowsTheSessionMessageAndNoMembersType() {
        // No loginAs call, so the tab opens with no session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ResourceTabFragment tab = openResourcesTab(main);

        assertEquals(main.getString(R.string.session_invalidate), ShadowToast.getTextOfLatestToast());
        ViewGroup tabs = tabsOf(tab.getView().findViewById(R.id.tab_indicator));
        assertEquals(2, tabs.getChildCount());
    }

    @Test
    public void schoolResourcesPageTwentyAtATimeAndATileOpensTheDownloadScreen() {
        // Type 12 has 23 resources on the stub. The first page of 20 fills 10 two-wide rows and
        // keeps Mode.BOTH so more can load from the end.
        SchoolSubActivity school = openSchool(12, "Installation guides");
        PullToRefreshListView list = school.findViewById(R.id.list);
        assertEquals(10, rows(list)); // 20 resources, two a row
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        // Pulling up requests offset=20 limit=20, and the 3 remaining resources add 2 rows, 12 in
        // all. After this short page the list allows pulling only from the start.
        assertTrue(list.pullUpToRefresh());
        waitFor(() -> rows(list) > 10);
        assertEquals(12, rows(list)); // 23 resources in all
        assertTrue(server.requests().contains("GET /catalog/findCompositeResource?typeId=12&family=&offset=20&limit=20"));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        ResourceDownloadActivity download = openFirstTile(school);
        // The tile passes the whole bean in "resource_bean" and the school title in "page_title";
        // the bean's cover holds the PDF's URL on the stub server.
        DownloadCenterListBean.ResourcesBean resource = download.getIntent().getParcelableExtra("resource_bean");
        assertEquals(3, resource.getId());
        assertEquals(server.url() + "files/doc/resource-3.pdf", resource.getCover());
        assertEquals("Installation guides", download.getIntent().getStringExtra("page_title"));
    }

    @Test
    public void schoolSubCategoriesBecomeTabsAndATabLoadsItsResources() {
        // Type 31 has sub-categories on the stub, so its tab bar is visible and the first
        // sub-type, 311, loads at once.
        loginAs(DEALER, "dealer1234");
        SchoolSubActivity school = openSchool(31, "Sales training");

        assertEquals(View.VISIBLE, school.findViewById(R.id.tabs_container).getVisibility());
        ViewGroup tabs = tabsOf(school.findViewById(R.id.tab_indicator));
        assertEquals("Advanced", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("findCompositeResource?typeId=311&")));

        // Selecting the second tab loads sub-type 312; the first tile's title turning into
        // "Project quotes" shows the list was replaced.
        tabs.getChildAt(1).performClick();
        waitFor(() -> "Project quotes".equals(firstTileName(school)));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("findCompositeResource?typeId=312&")));
    }

    @Test
    public void resourceDownloadShowsTheResourceAndOpensItsViewer() {
        loginAs(DEALER, "dealer1234");
        ResourceDownloadActivity download = openFirstTile(openSchool(12, "Installation guides"));
        View row = resourceRow(download);

        assertEquals("Aurora installation guide", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // Only the unit suffix of the size label is checked.
        assertTrue(((TextView) row.findViewById(R.id.item_size)).getText().toString().endsWith(" B"));
        assertEquals("Installation guides", ((TextView) download.findViewById(R.id.topbar_top_extra_title)).getText().toString());
        // A PDF row opens PDFActivity with the file URL in "down_load_url".
        row.performClick();
        Intent pdf = shadowOf(download).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(server.url() + "files/doc/resource-3.pdf", pdf.getStringExtra("down_load_url"));

        // Type 21 holds a video, whose row opens VideoActivity with the resource name in
        // "file_name".
        ResourceDownloadActivity video = openFirstTile(openSchool(21, "Product videos"));
        resourceRow(video).performClick();
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Aurora in use", player.getStringExtra("file_name"));
    }

    @Test
    public void downloadIconStartsTheServiceWhichAsksDownloadManagerForTheAxentFile() {
        loginAs(DEALER, "dealer1234");
        ResourceDownloadActivity download = openFirstTile(openSchool(12, "Installation guides"));
        // At the test's own SDK level the icon starts ResourceDownloadService straight away with
        // the downloading toast; Robolectric does not run the service, so it is built and given
        // one start command here.
        resourceRow(download).findViewById(R.id.item_download_icon).performClick();

        Intent service = shadowOf(download).getNextStartedService();
        assertEquals(ResourceDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(download.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
        Robolectric.buildService(ResourceDownloadService.class, service).create().startCommand(0, 1);

        // The service must enqueue exactly one request and store its id under
        // "resource_download_id"; that request fetches the resource URL into the Download folder
        // as AXENT_ plus the file name.
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        assertEquals(1, shadowManager.getRequestCount());
        long id = AppPreferences.getInstance().getLong("resource_download_id");
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowManager.getRequest(id));
        assertEquals(server.url() + "files/doc/resource-3.pdf", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/AXENT_resource-3.pdf"));
    }

    @Test
    public void downloadIconOnOldSdksAsksForStoragePermissionFirst() {
        loginAs(DEALER, "dealer1234");
        ResourceDownloadActivity download = openFirstTile(openSchool(12, "Installation guides"));
        // SDK_INT is forced to 32 only around the click and the permission result, and the finally
        // block restores it so later tests run at the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            resourceRow(download).findViewById(R.id.item_download_icon).performClick();
            // Confirming the explanation dialog leads to a permission request with code 7 but
            // starts no service yet.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(7, shadowOf(download).getLastRequestedPermission().requestCode);
            assertNull(shadowOf(download).getNextStartedService());

            // After both storage permissions are granted, delivering the result for code 7 with
            // two granted entries must start ResourceDownloadService.
            shadowOf(download.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            download.onRequestPermissionsResult(7, new String[0], new int[]{0, 0});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(ResourceDownloadService.class.getName(), shadowOf(download).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void emailFormSendsTheResourceThroughTheServerAndRejectsAMalformedAddress() throws IOException {
        loginAs(DEALER, "dealer1234");
        ResourceDownloadActivity download = openFirstTile(openSchool(12, "Installation guides"));
        EditText email = download.findViewById(R.id.email_edittext);

        // "dealer@example" is rejected locally with the wrong_email_address toast, and no
        // sendCompositeResource request is made.
        email.setText("dealer@example");
        download.findViewById(R.id.download_button).performClick();
        assertEquals(download.getString(R.string.wrong_email_address), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("sendCompositeResource")));

        email.setText("dealer@example.com");
        // Port 0 binds a free port, and closing the socket at the end of the try block leaves
        // nothing listening there, so the send fails with send_email_fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiConfig.setBaseUrl("http://localhost:" + closed.getLocalPort() + "/");
        }
        download.findViewById(R.id.download_button).performClick();
        waitFor(() -> download.getString(R.string.send_email_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Restoring the stub URL lets the retry succeed; the logged query shows the address with @
        // encoded as %40.
        ApiConfig.setBaseUrl(server.url());
        download.findViewById(R.id.download_button).performClick();
        waitFor(() -> download.getString(R.string.send_email_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(resourceRequests().contains("GET /catalog/sendCompositeResource?resourceId=3&email=dealer%40example.com"));
    }

    @Test
    public void customersSeeNoDealerParts() {
        // A customer login hides the download and share icons, the email field and the send
        // button.
        loginAs("13800000001", "demo1234");
        ResourceDownloadActivity download = openFirstTile(openSchool(12, "Installation guides"));

        assertEquals(View.GONE, resourceRow(download).findViewById(R.id.item_download_icon).getVisibility());
        assertEquals(View.GONE, resourceRow(download).findViewById(R.id.share_icon).getVisibility());
        assertEquals(View.GONE, download.findViewById(R.id.email_edittext).getVisibility());
        assertEquals(View.GONE, download.findViewById(R.id.download_button).getVisibility());
    }
}
