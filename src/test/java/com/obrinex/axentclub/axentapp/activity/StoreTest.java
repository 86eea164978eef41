/*
 * Covers the store screens: the store tab in MainActivity (StoreInfoFragment), StoreListActivity
 * with its city search dialog, and StoreActivity opened from the list when the list is reached
 * from the shopping cart. openList builds the list from a given intent and waits for the adapter
 * to fill. rows, codes and text read the ListView, the store codes in adapter order, and a
 * TextView's text. The list's result intent is fed back to MainActivity with receiveResult. A
 * local location-changed broadcast through BroadcastRegistry puts the tab back on the first store.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.StoreListBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiConfig;
import app.fragment.StoreInfoFragment;
import app.util.BroadcastRegistry;

public class StoreTest extends AppTestCase {

    private static StoreListActivity openList(Intent intent) {
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class, intent).setup().get();
        // Stores come from the server, so the adapter is empty right after setup.
        waitFor(() -> rows(list).getAdapter().getCount() > 0);
        return list;
    }

    private static ListView rows(StoreListActivity list) {
        return list.findViewById(R.id.store_list);
    }

    private static List<String> codes(StoreListActivity list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < rows(list).getAdapter().getCount(); i++) {
            // Each adapter item is a StoreListBean.StoreItem; its code identifies the store in the
            // assertions.
            codes.add(((StoreListBean.StoreItem) rows(list).getAdapter().getItem(i)).getCode());
        }
        return codes;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void storeTabShowsTheFirstStoreThenThePickFromTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Keeps the last StoreInfoFragment among MainActivity's fragments.
        StoreInfoFragment tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StoreInfoFragment) {
                tab = (StoreInfoFragment) fragment;
            }
        }
        View view = tab.getView();
        // tv_name fills once the first store has loaded.
        waitFor(() -> text(view, R.id.tv_name).length() > 0);
        assertEquals("Harbour Road flagship gallery", text(view, R.id.tv_name));
        assertEquals("Business hours: 10:00-21:00", text(view, R.id.tv_businessHours));
        assertEquals("88 Harbour Road", text(view, R.id.tv_address));
        assertEquals("3", text(view, R.id.tv_cover_count));

        // Tapping the pager opens PicExpandActivity with all 3 pictures, matching tv_cover_count.
        view.findViewById(R.id.base_viewpager).performClick();
        Intent pictures = shadowOf(main).getNextStartedActivity();
        assertEquals(PicExpandActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(3, pictures.getStringArrayListExtra("pic_list").size());

        view.findViewById(R.id.tv_change_store).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        StoreListActivity list = openList(pick);
        // Row 1 is GZ-RIVER. The list returns RESULT_OK with that code in "select_store_code", and
        // feeding the result to MainActivity switches the tab to Riverside store.
        rows(list).performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("GZ-RIVER", shadowOf(list).getResultIntent().getStringExtra("select_store_code"));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle();
        assertEquals("Riverside store", text(view, R.id.tv_name));

        // The location-changed broadcast brings back the first store.
        BroadcastRegistry.getInstance().sendLocal(new Intent("axent_broadcast_location_changed"));
        idle();
        assertEquals("Harbour Road flagship gallery", text(view, R.id.tv_name));
    }

    @Test
    public void storeListIsInCityOrderAndItsSearchNarrowsToOneCity() {
        StoreListActivity list = openList(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StoreListActivity.class));
        // Stores come in city order with ONLINE last. The ListView is measured and laid out at
        // 1080x1920 so its child rows exist, and row 0 then fetches its first picture from the
        // server.
        assertEquals(List.of("BJ-WEST", "GZ-RIVER", "SHDKHZY", "SH-PARK", "ONLINE"), codes(list));
        ListView listView = rows(list);
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 1920);
        assertEquals("West Gate studio", text(listView.getChildAt(0), R.id.name));
        assertEquals("Beijing", text(listView.getChildAt(0), R.id.address));
        waitFor(() -> server.requests().contains("GET /files/pic/store-BJ-WEST-1.png"));

        // "shang" keeps SHDKHZY and SH-PARK. An empty search restores four stores but not ONLINE.
        search(list, "shang");
        assertEquals(List.of("SHDKHZY", "SH-PARK"), codes(list));
        search(list, "");
        assertEquals(List.of("BJ-WEST", "GZ-RIVER", "SHDKHZY", "SH-PARK"), codes(list));
    }

    @Test
    public void citySearchOnAListThatCouldNotLoadKeepsItEmpty() {
        // A base URL under missing/ makes loading fail and shows the error view; a search
        // afterwards must leave the adapter empty.
        ApiConfig.setBaseUrl(server.url() + "missing/");
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class).setup().get();
        View error = list.findViewById(R.id.error_container);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        search(list, "shang");
        assertEquals(0, rows(list).getAdapter().getCount());
    }

    /** The city search dialog opens from the list's top-bar icon. */
    private static void search(StoreListActivity list, String city) {
        list.findViewById(R.id.topbar_left_image).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(city);
        // The dialog's view is the city EditText; after the positive button, idle lets the
        // filtered list settle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void detailModeOpensTheStorePageWhoseBackReturnsOnlyTheUsersStore() {
        // Selecting all cart items and then the store button starts StoreListActivity in the mode
        // where a row opens a store page.
        ShoppingCartActivity cart = CartTest.openCart();
        cart.findViewById(R.id.select_all_checkbox).performClick();
        cart.findViewById(R.id.select_store_button).performClick();
        StoreListActivity list = openList(shadowOf(cart).getNextStartedActivity());

        // For row 0, West Gate studio, the change-store link is INVISIBLE, and back gives
        // RESULT_CANCELED with no data.
        StoreActivity other = openStore(list, 0);
        assertEquals("West Gate studio", text(other.findViewById(R.id.store_fragment), R.id.tv_name));
        assertEquals(View.INVISIBLE, other.findViewById(R.id.tv_change_store).getVisibility());
        other.findViewById(R.id.topbar_left_text).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertNull(shadowOf(other).getResultIntent());

        // Row 2 is SHDKHZY. Back from its page returns RESULT_OK with the StoreItem in
        // "store_bean", and the list stays open.
        StoreActivity own = openStore(list, 2);
        own.findViewById(R.id.topbar_left_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(own).getResultCode());
        StoreListBean.StoreItem store = (StoreListBean.StoreItem) shadowOf(own).getResultIntent().getSerializableExtra("store_bean");
        assertEquals("SHDKHZY", store.getCode());
        assertFalse(list.isFinishing());
    }

    private static StoreActivity openStore(StoreListActivity list, int position) {
        rows(list).performItemClick(null, position, position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // The store page's fragment fills tv_name after setup, so this waits for it.
        waitFor(() -> text(store.findViewById(R.id.store_fragment), R.id.tv_name).length() > 0);
        return store;
    }
}
