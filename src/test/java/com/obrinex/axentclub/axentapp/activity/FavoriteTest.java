/*
 * Tests the favorites screen against the test server's favorites list for one user, which holds
 * three entries. The first test opens the screen from the My tab and checks the row texts. It also
 * opens a product by tapping a row, then deletes a ticked row and finally all rows, checking the
 * server's ids after each step. The second test removes one favorite on the server behind the
 * screen's back. A delete from the screen then fails with a toast, and the rows stay.
 */
package com.obrinex.axentclub.axentapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.fragment.MyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.loader.AsyncLoaderHandler;
import app.loader.LoaderResult;
import app.util.RequestParams;

public class FavoriteTest extends AppTestCase {

    private static final String PHONE = "13800000001";
    /**
     * The toast text the screen shows when the server refuses a delete.
     */
    private static final String ERROR = "Could not delete favorite";

    private static FavoriteActivity open(Intent intent) {
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        // Favorites load over the network, so the screen is returned only once all three rows are
        // in the adapter.
        waitFor(() -> list(favorites).getAdapter().getCount() == 3);
        return favorites;
    }

    private static ListView list(FavoriteActivity favorites) {
        return favorites.findViewById(R.id.list);
    }

    private static View row(FavoriteActivity favorites, int position) {
        ListView list = list(favorites);
        // Lays out the list at 1080x1920 so row views exist, as in the cart tests. Positions are
        // visible-child indexes.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private List<String> serverIds() {
        // The "favorites" array in the user's server state gives the ids that are still stored.
        JsonArray favorites = JsonParser.parseString(server.userState(PHONE)).getAsJsonObject().getAsJsonArray("favorites");
        List<String> ids = new ArrayList<>();
        favorites.forEach(favorite -> ids.add(favorite.getAsJsonObject().get("id").getAsString()));
        return ids;
    }

    private long deleteRequests() {
        // Counts only DELETE requests to the favorite endpoints, which is how the test proves that
        // a refused action sent nothing.
        return server.requests().stream().filter(r -> r.startsWith("DELETE /user/favorite")).count();
    }

    @Test
    public void myTabFavouritesOpenProductsAndDeleteTickedThenAll() {
        loginAs(PHONE, "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finds the My tab among the main activity's fragments and clicks its favorites entry,
        // which starts the favorites screen.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                fragment.getView().findViewById(R.id.tv_favorites).performClick();
            }
        }
        FavoriteActivity favorites = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Stream 330 chromeFA-330-CH", ((TextView) row(favorites, 0).findViewById(R.id.code)).getText().toString());
        assertEquals("Price ¥799.00", ((TextView) row(favorites, 1).findViewById(R.id.price)).getText().toString());

        // Tapping row 0 opens product detail with that row's product code.
        list(favorites).performItemClick(row(favorites, 0), 0, 0);
        Intent detail = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("FA-330-CH", detail.getStringExtra("product_code"));

        // Enters edit mode so the rows show checkboxes and the delete buttons act.
        favorites.findViewById(R.id.topbar_center_text).performClick();
        favorites.findViewById(R.id.delete_selected).performClick();
        // Deleting with nothing ticked shows a toast and sends no request.
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertEquals(0, deleteRequests());

        row(favorites, 0).findViewById(R.id.checkbox).performClick();
        favorites.findViewById(R.id.delete_selected).performClick();
        waitFor(() -> list(favorites).getAdapter().getCount() == 2);
        // The ticked first row is deleted, leaving ids 1 and 2 on the server.
        assertEquals(List.of("1", "2"), serverIds());

        // Delete-all clears both the list and the server's array.
        favorites.findViewById(R.id.delete_all).performClick();
        waitFor(() -> list(favorites).getAdapter().getCount() == 0);
        assertEquals(List.of(), serverIds());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheRowsAndSaysSo() {
        loginAs(PHONE, "demo1234");
        FavoriteActivity favorites = open(new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class));
        // Favorite 12 is removed directly on the server while the screen still shows three rows.
        LoaderResult elsewhere = new LoaderResult();
        elsewhere.params = RequestParams.buildFavoriteIdParams("12");
        AsyncLoaderHandler.removeFavorite(elsewhere);

        favorites.findViewById(R.id.topbar_center_text).performClick();
        row(favorites, 0).findViewById(R.id.checkbox).performClick();
        favorites.findViewById(R.id.delete_selected).performClick();
        waitFor(() -> ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // After the refused delete, the screen keeps all three rows instead of dropping the ticked
        // one.
        assertEquals(3, list(favorites).getAdapter().getCount());
    }
}
