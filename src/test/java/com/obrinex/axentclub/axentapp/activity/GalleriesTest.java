/*
 * Tests the photo and gallery screens against the test server. The photo grid shows two columns
 * and twenty items a page, loads more or refreshes by pulling, filters by a family picked on
 * another screen, and opens the gallery pager. In the gallery, marks load their products into a
 * strip, the info panel follows the current page, and the top-bar images share, save or open the
 * cart. Real pictures for a group open the same gallery, and the picture viewer counts pages,
 * shares, saves once, and closes. The tests reach most screens through a plain host activity and
 * read back the Intent each screen's start method sends.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.GalleryListBean;
import com.obrinex.axentclub.axentapp.widget.MarkView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.util.FileSystemUtils;

/** Photos, the gallery pager, real pictures and the picture viewer. */
@Config(shadows = ShadowFileImageDecoder.class)
public class GalleriesTest extends AppTestCase {

    /**
     * Phone number of the dealer account that the mark, save and viewer tests log in as.
     */
    private static final String DEALER = "13800000002";

    private long requestsFor(String path) {
        // Counts GET requests whose path starts with the given text, so a prefix also counts
        // requests with extra query parameters.
        return server.requests().stream().filter(r -> r.startsWith("GET /" + path)).count();
    }

    private static Activity host() {
        // A bare activity that only serves as the context for the screens' static start methods.
        // The Intent it records is then used to build the screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PhotoActivity openPhotos() {
        Activity host = host();
        PhotoActivity.start(host);
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.grid_photo)).getRefreshableView();
        // Waits until photos have arrived and the family button is enabled, because tests go on to
        // use both.
        waitFor(() -> grid.getAdapter().getCount() > 0 && photos.findViewById(R.id.tv_select_family).isEnabled());
        return photos;
    }

    /** The gallery screen that a tap on the photo at this position opens. */
    private GalleryExpandActivity openGallery(int position) {
        PhotoActivity photos = openPhotos();
        ((PullToRefreshGridView) photos.findViewById(R.id.grid_photo)).getRefreshableView().performItemClick(null, position, position);
        Intent next = shadowOf(photos).getNextStartedActivity();
        assertEquals(GalleryExpandActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryExpandActivity.class, next).setup().get();
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps nearby pages as children. The one shown is the child whose left edge
            // equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test if no child lines up with the scroll offset.
        throw new AssertionError("no page shown");
    }

    private static GalleryListBean.GalleryItem item(GalleryExpandActivity gallery, int position) {
        // The gallery's items come from the serializable "gallery_list" extra of the Intent that
        // started it.
        return (GalleryListBean.GalleryItem) ((List<?>) gallery.getIntent().getSerializableExtra("gallery_list")).get(position);
    }

    @Test
    public void photosShowGalleriesTwoARowPagedAndRefreshedFilterByFamilyAndOpenTheGallery() {
        PhotoActivity photos = openPhotos();
        PullToRefreshGridView grid = photos.findViewById(R.id.grid_photo);
        assertEquals(2, grid.getRefreshableView().getNumColumns());
        // The first page holds 20 items.
        assertEquals(20, grid.getRefreshableView().getAdapter().getCount());
        assertEquals(PullToRefreshBase.Mode.BOTH, grid.getMode());
        // A pull up asks for offset=20, and 2 more items arrive, making 22. This is the last page,
        // so the mode drops to PULL_FROM_START and further pulls up are disabled.
        assertTrue(grid.pullUpToRefresh());
        waitFor(() -> grid.getRefreshableView().getAdapter().getCount() == 22);
        assertEquals(1, requestsFor("catalog/galleries?family=&offset=20&limit=20"));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, grid.getMode()); // the last page
        // A pull down reloads the first page, so the count returns to 20. This is the second
        // request for that page after the initial load.
        assertTrue(grid.pullDownToRefresh());
        waitFor(() -> grid.getRefreshableView().getAdapter().getCount() == 20);
        assertEquals(2, requestsFor("catalog/galleries?family=&offset=start-of-pagination&limit=20"));

        photos.findViewById(R.id.tv_select_family).performClick();
        Intent pick = shadowOf(photos).getNextStartedActivity();
        GalleryFamilyActivity families = Robolectric.buildActivity(GalleryFamilyActivity.class, pick).setup().get();
        waitFor(() -> families.findViewById(R.id.panel).getVisibility() == View.VISIBLE);
        ListView list = families.findViewById(R.id.family_list);
        // Index 0 of the family list is "ALL" and index 2 is "Classic".
        assertEquals("ALL", list.getAdapter().getItem(0));
        assertEquals("Classic", list.getAdapter().getItem(2));
        // Picking "Classic" closes the picker, shows the family name on the photos screen, and
        // reloads the grid with that family's 2 items.
        list.performItemClick(null, 2, 2);
        waitFor(() -> grid.getRefreshableView().getAdapter().getCount() == 2);
        assertTrue(families.isFinishing());
        assertEquals("Classic", ((TextView) photos.findViewById(R.id.tv_family)).getText().toString());
        assertEquals(1, requestsFor("catalog/galleries?family=Classic&"));

        // Tapping the second item passes position 1 together with the whole 2-item list.
        grid.getRefreshableView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(photos).getNextStartedActivity();
        assertEquals(GalleryExpandActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("gallery_position", -1));
        assertEquals(2, ((List<?>) gallery.getSerializableExtra("gallery_list")).size());
    }

    @Test
    public void galleryMarkFetchesItsProductsIntoTheStripAndEachPartOpensItsScreen() {
        loginAs(DEALER, "dealer1234");
        GalleryExpandActivity gallery = openGallery(0);
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        assertEquals("Aurora suite", ((TextView) gallery.findViewById(R.id.txt_product_name)).getText().toString());
        waitFor(() -> requestsFor("catalog/product/") == 2); // both marks' products, loader 48
        MarkView marks = currentPage(pager).findViewById(R.id.ll_marks);
        waitFor(() -> marks.getChildCount() == 4); // two marks, each with its label

        // The last child of the mark layout is clicked. Clicking a mark shows the strip with its 2
        // products.
        View mark = marks.getChildAt(marks.getChildCount() - 1);
        mark.performClick();
        ViewGroup strip = gallery.findViewById(R.id.ll_product_view_container);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.hsv_product_list).getVisibility());
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).findViewById(R.id.txt_product_code).performClick();
        Intent product = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // Each strip entry's tag holds the product code passed on to product detail.
        assertEquals(strip.getChildAt(1).getTag(), product.getStringExtra("product_code"));

        // The info panel on page 0 opens suite S-AURORA. After the pager moves to page 1, it opens
        // case C-HARBOUR, so the panel follows the current page.
        gallery.findViewById(R.id.ll_product_info).performClick();
        Intent suite = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SuiteDetailActivity.class.getName(), suite.getComponent().getClassName());
        assertEquals("S-AURORA", suite.getStringExtra("suite_code"));
        pager.setCurrentItem(1);
        gallery.findViewById(R.id.ll_product_info).performClick();
        assertEquals("C-HARBOUR", shadowOf(gallery).getNextStartedActivity().getStringExtra("case_code"));

        gallery.findViewById(R.id.topbar_right_image).performClick();
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Share uses the cover of the current page, which is item 1 after the earlier
        // setCurrentItem(1).
        assertEquals(item(gallery, 1).getCover(), share.getStringExtra("shared_cover"));
        gallery.findViewById(R.id.topbar_more_image).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gallerySaveDownloadsThePictureAndInsertsItIntoTheGallery() {
        loginAs(DEALER, "dealer1234");
        MediaFilesTest.giveStorageSpace();
        GalleryExpandActivity gallery = openGallery(0);
        // The cover URL of the first item is what the save downloads.
        String cover = item(gallery, 0).getCover();

        // The left top-bar image saves the current picture. Success shows a toast, writes the file
        // to the app's path for that URL, and inserts the file into the media store.
        gallery.findViewById(R.id.topbar_left_image).performClick();
        waitFor(() -> gallery.getString(R.string.downlaod_pic_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(FileSystemUtils.fileExists(FileSystemUtils.getAxentFilePath(cover)));
        ShadowContentResolver resolver = shadowOf(gallery.getContentResolver());
        // The first insert recorded by the content resolver goes to external images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
    }

    @Test
    public void realPicturesShowTheGroupsPicturesAndOpenTheGallery() {
        Activity host = host();
        // Group 101 has three pictures on the server.
        RealPictureActivity.start(host, 101);
        RealPictureActivity real = Robolectric.buildActivity(RealPictureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        GridView grid = real.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals(3, grid.getAdapter().getCount());

        // Tapping the third picture passes position 2.
        grid.performItemClick(null, 2, 2);
        Intent next = shadowOf(real).getNextStartedActivity();
        assertEquals(GalleryExpandActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("gallery_position", -1));
        GalleryExpandActivity gallery = Robolectric.buildActivity(GalleryExpandActivity.class, next).setup().get();
        // The built gallery holds the group's picture URLs, and item 2 is the third picture.
        assertEquals(server.url() + "files/pic/real-101-3.png", item(gallery, 2).getCover());
        // The gallery opens on the tapped position.
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void realPicturesOfAnUnknownGroupShowTheLoadFailedMessage() {
        Activity host = host();
        // The server knows no group 999, so the load fails, a toast is shown, and the grid stays
        // empty.
        RealPictureActivity.start(host, 999);
        RealPictureActivity real = Robolectric.buildActivity(RealPictureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> real.getString(R.string.toast_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((GridView) real.findViewById(R.id.grid_view)).getAdapter().getCount());
    }

    @Test
    public void pictureViewerCountsPagesSharesSavesOnceDownloadedAndCloses() {
        loginAs(DEALER, "dealer1234");
        MediaFilesTest.giveStorageSpace();
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            urls.add(server.url() + "files/pic/group-101-" + i + ".png");
        }
        Activity host = host();
        // Starts on index 1, and the counter shows 1-based "2/3".
        PicExpandActivity.start(host, urls, 1);
        PicExpandActivity viewer = Robolectric.buildActivity(PicExpandActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView counter = viewer.findViewById(R.id.loaded_index);
        assertEquals("2/3", counter.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.show_big_pager)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());

        viewer.findViewById(R.id.iv_msg).performClick();
        // Share sends the URL of the current page.
        assertEquals(urls.get(2), shadowOf(viewer).getNextStartedActivity().getStringExtra("shared_cover"));

        viewer.findViewById(R.id.iv_download).performClick();
        waitFor(() -> viewer.getString(R.string.pic_save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(FileSystemUtils.fileExists(FileSystemUtils.getAxentFilePath(urls.get(2))));
        // Records how many times the picture was fetched after the first save.
        long downloads = requestsFor("files/pic/group-101-3.png");
        // Clears the recorded toasts so the next check sees a new toast rather than the one from
        // the first save.
        ShadowToast.reset();
        viewer.findViewById(R.id.iv_download).performClick();
        assertEquals(viewer.getString(R.string.pic_save_success), ShadowToast.getTextOfLatestToast());
        // The file already exists, so the second save reports success without fetching the picture
        // again.
        assertEquals(downloads, requestsFor("files/pic/group-101-3.png"));

        viewer.findViewById(R.id.iv_close).performClick();
        // Close finishes the viewer.
        assertTrue(viewer.isFinishing());
    }
}
