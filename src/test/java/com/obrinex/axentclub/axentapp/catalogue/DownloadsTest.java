/*
 * Robolectric tests for the three file screens a product opens with a product_group_id extra. open
 * starts each screen and waits until its link container has a row; the tests then click rows and
 * icons and check the intents and services those clicks start. downloadStarted reads the next
 * service the application started, requires it to be ResourceDownloadService, and returns its URL
 * extra. The email forms are checked by counting matching server requests and reading the latest
 * toast. Whether forms and download icons show depends on login, which the tests set with loginAs
 * before opening a screen.
 */
package com.obrinex.axentclub.axentapp.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.PDFActivity;
import com.obrinex.axentclub.axentapp.activity.Product3DDownLoadActivity;
import com.obrinex.axentclub.axentapp.activity.ProductSpecificationDownloadActivity;
import com.obrinex.axentclub.axentapp.activity.ProductVideoDownloadActivity;
import com.obrinex.axentclub.axentapp.activity.VideoActivity;
import com.obrinex.axentclub.axentapp.service.ResourceDownloadService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.util.AppPreferences;

/** The 3D model, specification and video file screens the product page opens with a product code. */
public class DownloadsTest extends CatalogueTestCase {

    /**
     * Every screen here gets the same product code. Waiting for a child means the file list has
     * arrived and been drawn, so firstLink has a row to return afterwards.
     */
    private static <T extends Activity> T open(Class<T> type, int linksId) {
        T activity = start(type, new Intent().putExtra("product_group_id", "WC-210-WH"));
        waitFor(() -> ((ViewGroup) activity.findViewById(linksId)).getChildCount() > 0);
        return activity;
    }

    private static View firstLink(Activity activity, int linksId) {
        return ((ViewGroup) activity.findViewById(linksId)).getChildAt(0);
    }

    /** The download the icon started: ResourceDownloadService with the file's address. */
    private static String downloadStarted(Activity activity) {
        // Service starts are recorded on the application, not on the activity, and each call
        // consumes one recorded start.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ResourceDownloadService.class.getName(), screen(service));
        return service.getStringExtra("resource_download_url");
    }

    @Test
    public void modelFilesDownloadAndTheirLinksAreMailedToALoggedInUser() {
        loginAs("13800000001", "demo1234");
        Product3DDownLoadActivity activity = open(Product3DDownLoadActivity.class, R.id.product_info_link_container);
        View link = firstLink(activity, R.id.product_info_link_container);
        assertEquals("WC-210-WH 3D model.zip", ((TextView) link.findViewById(R.id.item_product_480_name)).getText().toString());
        // The size text shows the byte count with a unit; this row's file is 257 bytes.
        assertEquals("257 B", ((TextView) link.findViewById(R.id.item_product_480_size)).getText().toString());

        link.findViewById(R.id.item_product_480_download).performClick();
        assertTrue(downloadStarted(activity).endsWith("files/model/WC-210-WH.zip"));

        ((EditText) activity.findViewById(R.id.product_info_email_input)).setText("me@example.com");
        // The typed address is sent as a URL-encoded query parameter, so @ becomes %40, and it is
        // also stored in preferences under download_3d_email.
        activity.findViewById(R.id.product_info_submit_btn).performClick();
        // The test waits for the toast because the request completes later, and it counts requests
        // only after the toast has appeared.
        waitFor(() -> "Email submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, requestCount("GET /catalog/product/WC-210-WH/3D-model?email=me%40example.com"));
        assertEquals("me@example.com", AppPreferences.getInstance().getString("download_3d_email"));
    }

    @Test
    public void anEmptyOrMalformedAddressGivesAMessageAndSendsNothing() {
        loginAs("13800000001", "demo1234");
        Product3DDownLoadActivity activity = open(Product3DDownLoadActivity.class, R.id.product_info_link_container);
        EditText email = activity.findViewById(R.id.product_info_email_input);
        // The inputs are empty, missing a domain suffix, and using a space instead of @. Each is
        // used as the assertion message, so a failure shows which one got through.
        for (String address : new String[] {"", "me@example", "me example.com"}) {
            email.setText(address);
            activity.findViewById(R.id.product_info_submit_btn).performClick();
            assertEquals(address, "Invalid email", ShadowToast.getTextOfLatestToast());
        }
        idle();
        // None of the three invalid inputs produced a 3D-model request.
        assertEquals(0, requestCount("3D-model?"));
    }

    @Test
    public void theFormAndDownloadsAreForLoggedInUsersAndDealersAsTheScreensSay() {
        // Logged out, the 3D screen hides both its email form and each row's download icon.
        Product3DDownLoadActivity model = open(Product3DDownLoadActivity.class, R.id.product_info_link_container);
        assertEquals(View.GONE, model.findViewById(R.id.product_info_submit_btn).getVisibility());
        assertEquals(View.GONE, firstLink(model, R.id.product_info_link_container).findViewById(R.id.item_product_480_download).getVisibility());

        loginAs("13800000001", "demo1234");
        // A logged-in customer on the specification screen gets neither the form nor a send icon
        // on each row; the tests below log in as a dealer, who gets both.
        ProductSpecificationDownloadActivity customer = open(ProductSpecificationDownloadActivity.class, R.id.layout_link_container);
        assertEquals("customers get no form", View.GONE, customer.findViewById(R.id.button_submit).getVisibility());
        assertEquals(View.GONE, firstLink(customer, R.id.layout_link_container).findViewById(R.id.send).getVisibility());
    }

    @Test
    public void aSpecificationRowOpensThePdfAndItsIconDownloadsIt() {
        loginAs("13800000002", "dealer1234");
        ProductSpecificationDownloadActivity activity = open(ProductSpecificationDownloadActivity.class, R.id.layout_link_container);
        View link = firstLink(activity, R.id.layout_link_container);
        // Clicking the row itself opens the PDF viewer with the file's address, while the row's
        // send icon downloads that same file.
        link.performClick();
        Intent pdf = next(activity);
        assertEquals(PDFActivity.class.getName(), screen(pdf));
        assertTrue(pdf.getStringExtra("down_load_url").endsWith("files/doc/specification-WC-210-WH.pdf"));

        link.findViewById(R.id.send).performClick();
        assertTrue(downloadStarted(activity).endsWith("files/doc/specification-WC-210-WH.pdf"));

        ((EditText) activity.findViewById(R.id.input_email)).setText("dealer@example.com");
        // The specification screen uses other view ids than the 3D screen and asks for its own
        // specification path.
        activity.findViewById(R.id.button_submit).performClick();
        waitFor(() -> requestCount("GET /catalog/product/WC-210-WH/specification?email=dealer%40example.com") == 1);
    }

    @Test
    public void aVideoRowPlaysTheVideoAndItsIconDownloadsIt() {
        loginAs("13800000002", "dealer1234");
        ProductVideoDownloadActivity activity = open(ProductVideoDownloadActivity.class, R.id.download_link_container);
        View link = firstLink(activity, R.id.download_link_container);
        // Video rows work the same way: the row opens VideoActivity, and download_icon starts the
        // service for the mp4 file.
        link.performClick();
        Intent video = next(activity);
        assertEquals(VideoActivity.class.getName(), screen(video));
        assertTrue(video.getStringExtra("video_url").endsWith("files/video/WC-210-WH.mp4"));

        link.findViewById(R.id.download_icon).performClick();
        assertTrue(downloadStarted(activity).endsWith("files/video/WC-210-WH.mp4"));

        ((EditText) activity.findViewById(R.id.input_email)).setText("dealer@example.com");
        // On this screen download_btn is the email form's submit button.
        activity.findViewById(R.id.download_btn).performClick();
        waitFor(() -> requestCount("GET /catalog/product/WC-210-WH/video?email=dealer%40example.com") == 1);
    }
}
