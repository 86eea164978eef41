/*
 * Tests the product chooser reached from the product page's cart button. open starts the detail
 * page, clicks that button, keeps the for-result request, and starts ProductChooseActivity from
 * its intent. values and accessories look the views up again on every call, keyed by shown text or
 * product id, and states renders accessory statuses as id=status pairs for one-line comparisons.
 * The assertions read status 1 as chosen, 0 as selectable and 3 as ruled out. Cart contents are
 * checked in the server's stored user state rather than in the app.
 */
package com.obrinex.axentclub.axentapp.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.LoginActivity;
import com.obrinex.axentclub.axentapp.activity.ProductChooseActivity;
import com.obrinex.axentclub.axentapp.activity.ProductDetailActivity;
import com.obrinex.axentclub.axentapp.widget.AccessoryItemView;
import com.obrinex.axentclub.axentapp.widget.StatusButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ProductChooseActivity as the product page opens it, with app.productgroup.ProductGroupCalculate
 * behind it: field values pick the product, the accessory relation matrix limits the accessories.
 */
public class ProductChooseTest extends CatalogueTestCase {

    /**
     * Kept so a test can feed the chooser's result back to the page that asked for it.
     */
    private ProductDetailActivity detail;
    private ShadowActivity.IntentForResult request;

    /**
     * Each call replaces detail and request, so when open is called several times only the last
     * page can receive a result.
     */
    private ProductChooseActivity open(String groupId) {
        detail = ProductDetailTest.openGroup(groupId);
        detail.findViewById(R.id.product_btn_shopcart).performClick();
        request = shadowOf(detail).getNextStartedActivityForResult();
        return start(ProductChooseActivity.class, request.intent);
    }

    /** The field value buttons by their text. */
    private static Map<String, StatusButton> values(Activity chooser) {
        // Buttons are kept in find's layout order; if two buttons show the same label, only the
        // later one is kept.
        Map<String, StatusButton> buttons = new LinkedHashMap<>();
        for (StatusButton button : find(chooser, StatusButton.class)) {
            buttons.put(button.getShowText(), button);
        }
        return buttons;
    }

    /** The accessories by product id, once the server's answer is shown. */
    private static Map<Integer, AccessoryItemView> accessories(Activity chooser) {
        // Waits until at least one accessory view exists, since the accessories appear only after
        // the server's answer.
        waitFor(() -> !find(chooser, AccessoryItemView.class).isEmpty());
        Map<Integer, AccessoryItemView> items = new LinkedHashMap<>();
        for (AccessoryItemView item : find(chooser, AccessoryItemView.class)) {
            items.put(item.getProductId(), item);
        }
        return items;
    }

    private static String states(Map<Integer, AccessoryItemView> items) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Integer, AccessoryItemView> item : items.entrySet()) {
            text.append(item.getKey()).append('=').append(item.getValue().getStatus()).append(' ');
        }
        // The trailing space is trimmed, giving for example "901=1 902=0".
        return text.toString().trim();
    }

    private static void tap(AccessoryItemView item) {
        // The item is clicked through its first child.
        item.getChildAt(0).performClick();
    }

    private static void choose(ProductChooseActivity chooser, String... texts) {
        for (String text : texts) {
            // Buttons are looked up again for each text; a label with no button throws
            // NullPointerException here.
            values(chooser).get(text).performClick();
        }
    }

    @Test
    public void choosingAValueOfEachFieldSelectsTheMatchingProduct() {
        ProductChooseActivity chooser = open("101");
        assertEquals("Aurora smart toilet", text(chooser, R.id.tv_product_name));
        choose(chooser, "Matt black");
        // Choosing black rules out 680 mm (status 3). The name stays the group's until every field
        // has a value.
        assertEquals("no black product is 680 mm long", 3, values(chooser).get("680 mm").getStatus());
        assertEquals("Aurora smart toilet", text(chooser, R.id.tv_product_name));

        choose(chooser, "600 mm");
        assertEquals("Aurora 210 matt black", text(chooser, R.id.tv_product_name));
        assertEquals("WC-210-BK", text(chooser, R.id.tv_product_subtitle));
        assertEquals("¥3499.00", text(chooser, R.id.tv_price));
        waitFor(() -> requestCount("files/pic/product-WC-210-BK.png") > 0);

        // Returns RESULT_OK to the page for the chooser's request, and the page then lists the
        // code and the chosen values in its selection line.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("Selected: “WC-210-BK” “Matt black” “600 mm” ", text(detail, R.id.textView8));

        // Tapping the already chosen 600 mm again deselects it.
        choose(chooser, "600 mm");
        assertEquals("a cleared value clears the product", "Aurora smart toilet", text(chooser, R.id.tv_product_name));
    }

    @Test
    public void accessoriesFollowTheRelationMatrixAndBuyAddsThemToTheCart() {
        loginAs("13800000001", "demo1234");
        ProductChooseActivity chooser = open("101");
        choose(chooser, "White", "600 mm");
        Map<Integer, AccessoryItemView> items = accessories(chooser);
        assertEquals("both columns essential, first row chosen", "901=1 902=0 911=1 912=3", states(items));
        assertEquals(View.GONE, chooser.findViewById(R.id.tv_optional_title).getVisibility());

        // Choosing seat 902 deselects seat 901 and makes kit 912 selectable, while kit 911 stays
        // chosen.
        tap(items.get(902));
        assertEquals("the heated seat fits both kits", "901=0 902=1 911=1 912=0", states(items));
        tap(items.get(912));
        assertEquals("the floor kit fits only the heated seat", "901=3 902=1 911=0 912=1", states(items));

        chooser.findViewById(R.id.iv_increase).performClick();
        // Buy posts the product with the chosen accessories. The checks read the server's stored
        // cart for that user, and the soft-close seat that was deselected is absent.
        chooser.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> "Added to cart".equals(ShadowToast.getTextOfLatestToast()));
        String cart = server.userState("13800000001");
        assertTrue(cart, cart.contains("{\"id\":\"1\",\"product_code\":\"WC-210-WH\",\"count\":3}"));
        assertTrue(cart, cart.contains("\"product_code\":\"AC-SEAT-HT\",\"count\":1"));
        assertTrue(cart, cart.contains("\"product_code\":\"AC-KIT-FL\",\"count\":1"));
        assertFalse(cart, cart.contains("AC-SEAT-SC"));
        // After an add, the app asks for the cart summary again.
        waitFor(() -> requestCount("GET /user/carts/summary") > 0);
    }

    @Test
    public void anOptionalAccessoryIsOfferedOnlyWhereTheMatrixHasIt() {
        ProductChooseActivity chooser = open("102");
        choose(chooser, "White");
        Map<Integer, AccessoryItemView> items = accessories(chooser);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.tv_essential_title).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.tv_optional_title).getVisibility());
        assertEquals("the kit has no row with the soft-close seat", "901=1 902=0 911=3", states(items));

        // Once seat 902 is chosen, kit 911 becomes selectable, and as an optional accessory each
        // tap toggles it between 1 and 0.
        tap(items.get(902));
        assertEquals(0, items.get(911).getStatus());
        tap(items.get(911));
        assertEquals(1, items.get(911).getStatus());
        tap(items.get(911));
        assertEquals("an optional accessory can be put back", 0, items.get(911).getStatus());
    }

    @Test
    public void quantityStaysBetween1And999() {
        ProductChooseActivity chooser = open("101");
        // Before a product is chosen, increase only shows a prompt, and the quantity stays at 1.
        chooser.findViewById(R.id.iv_increase).performClick();
        assertEquals("Please select a product", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(chooser, R.id.tv_quantity));

        choose(chooser, "White", "680 mm");
        // At 1 the decrease button is disabled. 998 taps take the quantity from 1 to 999, where
        // increase is disabled and one decrease enables it again.
        assertFalse(chooser.findViewById(R.id.iv_decrease).isEnabled());
        for (int i = 0; i < 998; i++) {
            chooser.findViewById(R.id.iv_increase).performClick();
        }
        assertEquals("999", text(chooser, R.id.tv_quantity));
        assertFalse(chooser.findViewById(R.id.iv_increase).isEnabled());
        chooser.findViewById(R.id.iv_decrease).performClick();
        assertEquals("998", text(chooser, R.id.tv_quantity));
        assertTrue(chooser.findViewById(R.id.iv_increase).isEnabled());
    }

    @Test
    public void buyAsksForLoginWhenLoggedOut() {
        ProductChooseActivity chooser = open("203");
        choose(chooser, "Chrome");
        // Logged out, buy starts LoginActivity and sends nothing to the cart.
        chooser.findViewById(R.id.btn_buy).performClick();
        assertEquals(LoginActivity.class.getName(), screen(next(chooser)));
        assertEquals(0, requestCount("POST /user/cart"));
    }

    @Test
    public void buyingIsOffForComingSoonDelistedAndRecommendOnlyProducts() {
        // Buy is disabled for each of these groups and enabled for 201. The group id is the
        // assertion message, so a failure names the group.
        for (String groupId : new String[] {"202", "302", "103"}) {
            assertFalse(groupId, open(groupId).findViewById(R.id.btn_buy).isEnabled());
        }
        assertTrue(open("201").findViewById(R.id.btn_buy).isEnabled());
    }
}
