/*
 * Tests the shopping cart screen against the test server's cart for one logged-in user, which
 * holds two rows. Helpers open the cart, wait for both rows, and lay the list out so its row views
 * exist. Other helpers read the server's stored cart as JSON and count API calls, leaving out
 * background picture downloads. The tests cover several paths: the totals as rows are ticked, the
 * quantity limits in edit mode, and moving or deleting rows with the edit buttons or a swipe menu.
 * They also check that no request is sent when nothing is ticked. Some tests change server state
 * first by calling AsyncLoaderHandler directly with a LoaderResult.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.loader.AsyncLoaderHandler;
import app.loader.LoaderResult;
import app.util.RequestParams;

public class CartTest extends AppTestCase {

    private static final String PHONE = "13800000001";

    /** Opens the cart with the Intent ShoppingCartActivity.launch builds; rows: FA-330-CH x2, WC-210-WH x1. */
    static ShoppingCartActivity openCart(Intent intent) {
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
        // The rows arrive after a network load, so the cart is returned only once the adapter
        // holds both.
        waitFor(() -> list(cart).getAdapter().getCount() == 2);
        return cart;
    }

    static ShoppingCartActivity openCart() {
        // Logs in first because the cart is loaded for the logged-in user.
        loginAs(PHONE, "demo1234");
        return openCart(new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class));
    }

    static ListView list(ShoppingCartActivity cart) {
        return cart.findViewById(R.id.cart_listview);
    }

    static View row(ShoppingCartActivity cart, int position) {
        ListView list = list(cart);
        // ListView creates child views only during layout. A 1080x1920 pass makes both rows exist.
        // getChildAt counts visible children, so a position matches a row only while every row
        // fits on that screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JsonArray serverCart() {
        // The server keeps each user's state as a JSON string, and its "cart" array holds the rows
        // with their count and product_code.
        return JsonParser.parseString(server.userState(PHONE)).getAsJsonObject().getAsJsonArray("cart");
    }

    /** Requests other than picture downloads, which the image loaders make in the background. */
    private long apiRequests() {
        return server.requests().stream().filter(r -> !r.startsWith("GET /files/")).count();
    }

    private void waitForCartCount(int count) {
        // The app-wide cart count is updated after a request completes, so callers poll for it.
        waitFor(() -> Axentapp.getInstance().getCartCount() == count);
    }

    @Test
    public void topBarCartShowsServerRowsAndTotalFollowsTicks() {
        loginAs(PHONE, "demo1234");
        // Starts from the main screen so the test covers the top-bar icon that launches the cart.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_icon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), intent.getComponent().getClassName());
        ShoppingCartActivity cart = openCart(intent);

        // The code field shows the product name followed directly by its code.
        assertEquals("Stream 330 chromeFA-330-CH", text(row(cart, 0), R.id.product_code));
        assertEquals("¥499.00", text(row(cart, 0), R.id.current_price));
        assertEquals("x2", text(row(cart, 0), R.id.quantity));
        assertEquals("Sale ¥2,999.00", text(row(cart, 1), R.id.current_price));
        waitFor(() -> server.requests().contains("GET /files/pic/product-FA-330-CH.png"));

        TextView total = cart.findViewById(R.id.total_amount_text);
        row(cart, 0).findViewById(R.id.select).performClick();
        // Row 0 costs ¥499.00 and has quantity 2, so ticking it alone gives 499 * 2 = ¥998.00.
        assertEquals("Total: ¥998.00", total.getText().toString());
        cart.findViewById(R.id.select_all_checkbox).performClick();
        // Select-all adds row 1 at ¥2,999.00 x1, so the total becomes 998 + 2,999 = ¥3,997.00.
        assertEquals("Total: ¥3,997.00", total.getText().toString());
        cart.findViewById(R.id.select_all_checkbox).performClick();
        // A second click on select-all unticks everything, and the total is then hidden rather
        // than shown as zero.
        assertEquals(View.INVISIBLE, total.getVisibility());
    }

    @Test
    public void editModeCountsStayWithinOneAnd999OnTheServer() {
        loginAs(PHONE, "demo1234");
        // Sets cart entry "1" to 999 on the server before the cart opens, so one row starts at the
        // upper limit.
        AsyncLoaderHandler.updateCartCount(result(RequestParams.buildCartCountParams("1", 999)));
        ShoppingCartActivity cart = openCart(new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class));
        // Clicking the top bar's center text enters edit mode, and its label changes to "Done".
        cart.findViewById(R.id.topbar_center_text).performClick();
        assertEquals("Done", text(cart.findViewById(R.id.top_bar_widget), R.id.topbar_center_text));

        // Row 1 is at 999, so its increase button is disabled.
        assertFalse(row(cart, 1).findViewById(R.id.value_increase).isEnabled());
        // A decrease takes row 1 from 999 to 998.
        row(cart, 1).findViewById(R.id.value_decrease).performClick();
        waitFor(() -> text(row(cart, 1), R.id.value_in).equals("998"));
        // Row 0 goes from 2 to 1, and at 1 its decrease button is disabled.
        row(cart, 0).findViewById(R.id.value_decrease).performClick();
        waitFor(() -> text(row(cart, 0), R.id.value_in).equals("1"));
        assertFalse(row(cart, 0).findViewById(R.id.value_decrease).isEnabled());
        // The server's first cart entry holds 998 and its second holds 1. These are list rows 1
        // and 0 in that order.
        assertEquals(998, serverCart().get(0).getAsJsonObject().get("count").getAsInt());
        assertEquals(1, serverCart().get(1).getAsJsonObject().get("count").getAsInt());

        long requests = apiRequests();
        // A click on the disabled decrease button at 1 must not send an update, so the API request
        // count is unchanged after the looper runs.
        row(cart, 0).findViewById(R.id.value_decrease).performClick();
        idle();
        assertEquals(requests, apiRequests());
    }

    private static LoaderResult result(java.util.HashMap<String, Object> params) {
        // Wraps the params in a LoaderResult so the handler's static methods can be called without
        // running a loader.
        LoaderResult result = new LoaderResult();
        result.params = params;
        return result;
    }

    @Test
    public void tickedRowsMoveToFavouritesAndDeleteOnTheServer() {
        loginAs(PHONE, "demo1234");
        // Removes favorite "1" first so that WC-210-WH is not already a favorite. The check after
        // the move can then only pass because of the move.
        AsyncLoaderHandler.removeFavorite(result(RequestParams.buildFavoriteIdParams("1")));
        assertFalse(server.userState(PHONE).contains("\"product_code\":\"WC-210-WH\"}"));
        ShoppingCartActivity cart = openCart(new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class));
        cart.findViewById(R.id.topbar_center_text).performClick();
        // In edit mode, remove_now_button is the "Move to favorites" button and buy_now_button is
        // the delete button.
        TextView move = cart.findViewById(R.id.remove_now_button);
        TextView delete = cart.findViewById(R.id.buy_now_button);
        assertEquals("Move to favorites", move.getText().toString());

        row(cart, 1).findViewById(R.id.select).performClick();
        // In edit mode, ticking a row hides the total entirely (GONE).
        assertEquals(View.GONE, cart.findViewById(R.id.total_amount_text).getVisibility());
        move.performClick();
        waitFor(() -> list(cart).getAdapter().getCount() == 1);
        // The moved row was the only ticked one, so the move button is disabled again.
        assertFalse("the moved row was the only ticked one", move.isEnabled());
        assertEquals(1, serverCart().size());
        assertEquals("FA-330-CH", serverCart().get(0).getAsJsonObject().get("product_code").getAsString());
        // The moved product now appears in the user's server-side favorites.
        assertTrue(server.userState(PHONE).contains("\"product_code\":\"WC-210-WH\"}"));
        // The remaining row has quantity 2, and the app-wide count becomes 2. idle then lets the
        // top-bar badge redraw with that number.
        waitForCartCount(2);
        idle();
        assertEquals("2", text(cart.findViewById(R.id.top_bar_widget), R.id.tv_red_number));

        row(cart, 0).findViewById(R.id.select).performClick();
        delete.performClick();
        // Deleting the last ticked row empties both the list and the server's cart.
        waitFor(() -> list(cart).getAdapter().getCount() == 0);
        assertEquals(0, serverCart().size());
        waitForCartCount(0);
        idle();
        // At a count of 0 the badge is hidden rather than showing "0".
        assertEquals(View.GONE, cart.findViewById(R.id.tv_red_number).getVisibility());
    }

    @Test
    public void swipedRowMovesToFavouritesOrDeletes() {
        ShoppingCartActivity cart = openCart();
        swipeLeft(cart, 0);
        // After a swipe, the row's second child is the menu it reveals. Its first entry moves the
        // row to favorites.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(cart, 0)).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Move to favorites", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        waitFor(() -> list(cart).getAdapter().getCount() == 1);
        // The move goes through POST /user/favorite.
        assertTrue(server.requests().contains("POST /user/favorite"));

        swipeLeft(cart, 0);
        // The list has been rebuilt, so the remaining row and its menu are fetched again after a
        // new swipe.
        ViewGroup next = (ViewGroup) ((ViewGroup) row(cart, 0)).getChildAt(1);
        assertEquals("Delete", ((TextView) next.getChildAt(1)).getText().toString());
        next.getChildAt(1).performClick();
        waitFor(() -> list(cart).getAdapter().getCount() == 0);
        // The menu's second entry deletes the row with DELETE /user/cart/1.
        assertTrue(server.requests().contains("DELETE /user/cart/1"));
        assertEquals(0, serverCart().size());
    }

    private static void swipeLeft(ShoppingCartActivity cart, int position) {
        View row = row(cart, position);
        // Touches the row at its vertical centre so all events fall on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ListView list = list(cart);
        // Sends down, move and up events 50 ms apart, from x=900 to x=500 and then x=100. This
        // left drag makes the list open the row's menu.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void nothingTickedLeavesTheButtonsDisabledAndSendsNothing() {
        ShoppingCartActivity cart = openCart();
        cart.findViewById(R.id.topbar_center_text).performClick();
        // The count is taken after entering edit mode, so only the clicks below could add to it.
        long requests = apiRequests();
        assertFalse(cart.findViewById(R.id.select_store_button).isEnabled());
        // Both edit buttons start disabled, and each is clicked anyway to prove the click does
        // nothing.
        for (int id : new int[] {R.id.buy_now_button, R.id.remove_now_button}) {
            assertFalse(cart.findViewById(id).isEnabled());
            cart.findViewById(id).performClick();
        }
        idle();
        assertEquals(requests, apiRequests());
        // Both rows remain.
        assertEquals(2, list(cart).getAdapter().getCount());
    }
}
