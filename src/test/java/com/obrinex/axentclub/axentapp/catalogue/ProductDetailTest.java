/*
 * Tests ProductDetailActivity opened either by product_group_id or by product_code. open starts
 * the page and waits until the name view has text, which means the server's answer is shown. tap
 * clicks a view and returns the next started intent, so each assertion pairs a row or button with
 * the screen and extras it opens. openGroup is package-visible and is also used by the chooser and
 * 3D tests to reach the page. The tests cover favourites stored on the server, the document rows,
 * sharing, and the pull-up gesture that swaps the native page for its web detail.
 */
package com.obrinex.axentclub.axentapp.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.CommonWebActivity;
import com.obrinex.axentclub.axentapp.activity.LoginActivity;
import com.obrinex.axentclub.axentapp.activity.PDFActivity;
import com.obrinex.axentclub.axentapp.activity.PicExpandActivity;
import com.obrinex.axentclub.axentapp.activity.Product3DDownLoadActivity;
import com.obrinex.axentclub.axentapp.activity.ProductChooseActivity;
import com.obrinex.axentclub.axentapp.activity.ProductDetailActivity;
import com.obrinex.axentclub.axentapp.activity.ProductSpecificationDownloadActivity;
import com.obrinex.axentclub.axentapp.activity.ProductVideoDownloadActivity;
import com.obrinex.axentclub.axentapp.activity.ShareActivity;
import com.obrinex.axentclub.axentapp.activity.VideoActivity;
import com.obrinex.axentclub.axentapp.widget.HorizontalListView;
import com.obrinex.axentclub.axentapp.widget.pullableview.PullableScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** ProductDetailActivity, opened by group id (lists) or by product code (cases, links). */
public class ProductDetailTest extends CatalogueTestCase {

    static ProductDetailActivity openGroup(String groupId) {
        return open(new Intent().putExtra("product_group_id", groupId));
    }

    static ProductDetailActivity openProduct(String code) {
        return open(new Intent().putExtra("product_code", code));
    }

    /**
     * textView9 holds the product name, so once it has text the details have arrived and been
     * shown.
     */
    private static ProductDetailActivity open(Intent intent) {
        ProductDetailActivity activity = start(ProductDetailActivity.class, intent);
        waitFor(() -> text(activity, R.id.textView9).length() > 0);
        return activity;
    }

    /**
     * Returns null if the click started nothing.
     */
    private static Intent tap(ProductDetailActivity activity, int id) {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    @Test
    public void groupPageShowsCoversNamePriceRangeAndStatusIcons() {
        ProductDetailActivity activity = openGroup("101");
        assertEquals("Aurora smart toilet", text(activity, R.id.textView9));
        assertEquals("daily prices of the three products", "Price ¥2999.00-¥3899.00", text(activity, R.id.product_info_price));
        assertEquals("Select product", text(activity, R.id.textView8));
        HorizontalListView icons = activity.findViewById(R.id.multiplestatus_list);
        // The status icon list for this group has two entries.
        assertEquals("Hot and New", 2, icons.getAdapter().getCount());

        ViewPager covers = find(activity.findViewById(R.id.picviewpager), ViewPager.class).get(0);
        assertEquals(3, covers.getAdapter().getCount());
        // Clicking the first cover opens the gallery with all three cover addresses.
        covers.getChildAt(0).performClick();
        Intent pictures = next(activity);
        assertEquals(PicExpandActivity.class.getName(), screen(pictures));
        assertEquals(3, pictures.getStringArrayListExtra("pic_list").size());

        Intent video = tap(activity, R.id.lastnode_detail_video_icon);
        assertEquals(VideoActivity.class.getName(), screen(video));
        assertTrue(video.getStringExtra("video_url").endsWith("files/video/group-101.mp4"));

        // The cart button starts the chooser for a result, so its intent comes from the for-result
        // queue, not from next().
        activity.findViewById(R.id.product_btn_shopcart).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ProductChooseActivity.class.getName(), screen(chooser));
        assertEquals("101", chooser.getStringExtra("product_group_id"));
    }

    @Test
    public void productPageShowsClearanceStockAndTurnsTheFavouriteOnAndOffOnTheServer() {
        loginAs("13800000001", "demo1234");
        ProductDetailActivity activity = openProduct("WC-120-GR");
        // Opened by code, the selection line already names the product and its colour.
        assertEquals("Selected: “WC-120-GR” “Stone grey” ", text(activity, R.id.textView8));
        // Stock comes from a separate inventory request, made once, so the test waits for its
        // text.
        waitFor(() -> text(activity, R.id.txt_shilv).length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_shilv).getVisibility());
        assertEquals("12", text(activity, R.id.txt_shilv));
        assertEquals(1, requestCount("findProductInventory?productSku=WC-120-GR"));

        View favourite = activity.findViewById(R.id.detail_btn_collection_head_right);
        // The favourite state is fetched once per page. The tag stays null while the product is
        // not a favourite and holds its favourite id once it is.
        waitFor(() -> requestCount("GET /user/favorite/WC-120-GR") == 1);
        idle();
        assertNull("not a favourite yet", favourite.getTag());
        favourite.performClick();
        waitFor(() -> favourite.getTag() != null);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(server.userState("13800000001").contains("\"product_code\":\"WC-120-GR\""));

        // A second tap removes the favourite on the server and clears the tag again.
        favourite.performClick();
        waitFor(() -> !server.userState("13800000001").contains("\"product_code\":\"WC-120-GR\""));
        assertNull(favourite.getTag());

        // A product that is already saved in the server data shows its favourite id, 12, as the
        // tag.
        ProductDetailActivity saved = openProduct("FA-330-CH");
        waitFor(() -> saved.findViewById(R.id.detail_btn_collection_head_right).getTag() != null);
        assertEquals("the seed's favourite id", "12", saved.findViewById(R.id.detail_btn_collection_head_right).getTag());
    }

    @Test
    public void documentRowsOpenTheirScreens() {
        ProductDetailActivity activity = openProduct("WC-210-WH");
        // Document rows depend on the product's documents: the assembly row is shown and the
        // troubleshooting row is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.assemblyline).getVisibility());
        assertEquals("no troubleshooting guide", View.GONE, activity.findViewById(R.id.tsgline).getVisibility());

        Intent technical = tap(activity, R.id.lastnode_detail_technical_text);
        assertEquals(CommonWebActivity.class.getName(), screen(technical));
        assertTrue(technical.getStringExtra("common_web_url").endsWith("pages/technical-101.html"));
        Intent assembly = tap(activity, R.id.lastnode_detail_assembly_text);
        assertEquals(PDFActivity.class.getName(), screen(assembly));
        assertTrue(assembly.getStringExtra("down_load_url").endsWith("files/doc/assembly-WC-210-WH.pdf"));
        assertEquals(PicExpandActivity.class.getName(), screen(tap(activity, R.id.lastnode_detail_picture_text)));
        // Two parallel arrays pair each file row with the screen it opens; each row passes the
        // product code as product_group_id.
        int[] rows = {R.id.lastnode_detail_view3d_text, R.id.lastnode_detail_specification_text, R.id.lastnode_detail_video_text};
        Class<?>[] screens = {Product3DDownLoadActivity.class, ProductSpecificationDownloadActivity.class, ProductVideoDownloadActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Intent files = tap(activity, rows[i]);
            assertEquals(screens[i].getName(), screen(files));
            assertEquals("WC-210-WH", files.getStringExtra("product_group_id"));
        }
        // Logged out, the favourite button leads to the login screen instead of the server.
        assertEquals("logged out", LoginActivity.class.getName(), screen(tap(activity, R.id.detail_btn_collection_head_right)));

        // Share passes the product's name, the group's web page and the product picture.
        Intent share = tap(activity, R.id.product_btn_share);
        assertEquals(ShareActivity.class.getName(), screen(share));
        assertEquals("Aurora 210 white", share.getStringExtra("shared_title"));
        assertTrue(share.getStringExtra("shared_url").endsWith("pages/group-101.html"));
        assertTrue(share.getStringExtra("shared_cover").endsWith("files/pic/product-WC-210-WH.png"));
    }

    @Test
    public void pullingUpShowsTheWebDetailWhoseLinksOpenProducts() throws Exception {
        ProductDetailActivity activity = openGroup("101");
        WebView web = activity.findViewById(R.id.product_details_webView);
        // The web detail is already loaded with the page, while its panel stays invisible until
        // the user pulls up.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("pages/group-101.html"));
        View panel = activity.findViewById(R.id.downpullview);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        View product = activity.findViewById(R.id.loadmoreview);
        ScrollView scroll = find(product, PullableScrollView.class).get(0);
        // Scrolled to the bottom first, so that the upward drag is taken as a pull rather than a
        // scroll.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        product.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Moves up in 20 px steps from y 280 to 0, with event times rising to t+300, and then
        // lifts at t+400.
        for (int y = 280; y >= 0; y -= 20) {
            product.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        product.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 0, 0));
        // Advances the main looper by one second, so delayed work started by the gesture runs
        // before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, product.getVisibility());

        Object page = shadowOf(web).getJavascriptInterface("axentapp_android");
        // The bridge is called directly through its single-String overload. A product scheme link
        // starts the detail screen for that code and leaves this page open.
        Method invokeScheme = page.getClass().getDeclaredMethod("invokeScheme", String.class);
        invokeScheme.setAccessible(true);
        invokeScheme.invoke(page, "axentapp://catalog/product/BA-510-WH/");
        idle();
        Intent linked = next(activity);
        assertEquals(ProductDetailActivity.class.getName(), screen(linked));
        assertEquals("BA-510-WH", linked.getStringExtra("product_code"));
        assertFalse(activity.isFinishing());
    }
}
