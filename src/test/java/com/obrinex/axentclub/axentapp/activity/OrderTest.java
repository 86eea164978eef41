/*
 * Walks a cart through checkout into the order confirmation screen, then checks validation,
 * submission and which store is offered. checkOut starts from a cart opened by CartTest.openCart,
 * goes through the store list, and builds ConfirmOrderActivity from the intent the cart starts
 * next. Tests then fill in its fields and read back toasts, the server's per-phone user state and
 * the server's request log.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.loader.AsyncLoaderHandler;
import app.loader.LoaderResult;

public class OrderTest extends AppTestCase {

    /**
     * Phone of the account whose server state the submitted order is read from.
     */
    private static final String PHONE = "13800000001";

    /** Ticks every cart row, taps the cart's store button and comes back from the store list. */
    private static ConfirmOrderActivity checkOut(ShoppingCartActivity cart) {
        // Ticking select-all puts every cart row into the order.
        cart.findViewById(R.id.select_all_checkbox).performClick();
        cart.findViewById(R.id.select_store_button).performClick();
        Intent storeList = shadowOf(cart).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), storeList.getComponent().getClassName());
        assertTrue(storeList.getBooleanExtra("can_goto_storeinfo", false));
        // Returning RESULT_CANCELED with no data still leads on to the confirmation screen, which
        // the cart starts next.
        shadowOf(cart).receiveResult(storeList, Activity.RESULT_CANCELED, null);
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class, confirm).setup().get();
        TextView storeName = order.findViewById(R.id.store_name_tv);
        // The store name arrives after setup, so the test waits until it is non-empty.
        waitFor(() -> storeName.getText().length() > 0);
        return order;
    }

    private static void enter(ConfirmOrderActivity order, int id, String text) {
        ((EditText) order.findViewById(id)).setText(text);
    }

    private long orderRequests() {
        // Compares whole request lines, so only order submissions are counted.
        return server.requests().stream().filter(r -> r.equals("POST /user/order")).count();
    }

    @Test
    public void submittedOrderIsRecordedAndLeavesTheCart() {
        ShoppingCartActivity cart = CartTest.openCart();
        ConfirmOrderActivity order = checkOut(cart);
        assertEquals("Harbour Road flagship gallery", ((TextView) order.findViewById(R.id.store_name_tv)).getText().toString());
        enter(order, R.id.name_et, "Li Lei");
        enter(order, R.id.phone_et, "13900000000");
        enter(order, R.id.coupon_et, "C10");
        enter(order, R.id.remark_et, "after 6pm");
        order.findViewById(R.id.submit_btn).performClick();
        // The screen finishes once the submission succeeds, so the test waits for that before
        // reading server state.
        waitFor(order::isFinishing);

        assertEquals("Order submitted", ShadowToast.getTextOfLatestToast());
        JsonObject state = JsonParser.parseString(server.userState(PHONE)).getAsJsonObject();
        JsonObject saved = state.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("Li Lei", saved.get("customerName").getAsString());
        assertEquals("13900000000", saved.get("customerPhone").getAsString());
        // The coupon field's text is expected under customerAddress.
        assertEquals("C10", saved.get("customerAddress").getAsString());
        assertEquals("after 6pm", saved.get("customerComment").getAsString());
        assertEquals("SHDKHZY", saved.get("storeCode").getAsString());
        // There are two items because checkOut ticked every cart row. After submission the cart is
        // empty both on the server and in the cart list.
        assertEquals(2, saved.getAsJsonArray("items").size());
        assertEquals(0, state.getAsJsonArray("cart").size());
        assertEquals(0, CartTest.list(cart).getAdapter().getCount());
    }

    @Test
    public void emptyNameOrPhoneShowsAMessageAndSendsNothing() {
        ConfirmOrderActivity order = checkOut(CartTest.openCart());
        // The name is checked first, so with both fields empty only the name message shows.
        order.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter your full name", ShadowToast.getTextOfLatestToast());
        enter(order, R.id.name_et, "Li Lei");
        order.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter your phone number", ShadowToast.getTextOfLatestToast());
        // Idling lets any queued request go out before the count, so zero means none was sent.
        idle();
        assertEquals(0, orderRequests());
        assertFalse(order.isFinishing());
    }

    @Test
    public void storeIsTheUsersSavedStoreWhenItIsNotTheFirst() {
        loginAs(PHONE, "demo1234");
        // The result passed to chooseStore carries store_code BJ-WEST. The confirmation screen
        // must then show that store, with its name and address, rather than the first one.
        LoaderResult choose = new LoaderResult();
        choose.params = new java.util.HashMap<>();
        choose.params.put("store_code", "BJ-WEST");
        AsyncLoaderHandler.chooseStore(choose);
        ConfirmOrderActivity order = checkOut(CartTest.openCart());
        assertEquals("West Gate studio", ((TextView) order.findViewById(R.id.store_name_tv)).getText().toString());
        assertEquals("5 West Gate Street", ((TextView) order.findViewById(R.id.store_address_tv)).getText().toString());
    }
}
