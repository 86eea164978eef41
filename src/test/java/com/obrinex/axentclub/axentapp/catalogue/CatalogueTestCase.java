/*
 * Shared helpers for the catalogue tests. start builds an activity through setup from a given
 * intent, and next and screen tell which screen it then started. find, text, rows and productRows
 * read views back as they are displayed. find walks the view tree depth first, and productRows
 * builds each list row through its adapter, so assertions see the texts a user would see.
 * requestCount counts the inherited server's logged requests that contain a given fragment.
 */
package com.obrinex.axentclub.axentapp.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.AppTestCase;
import com.obrinex.axentclub.axentapp.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The catalogue screens' tests: starts screens and reads their lists as the user sees them. */
abstract class CatalogueTestCase extends AppTestCase {

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity started, or null. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Walks depth first, parent before children, and includes the root itself when it matches. A
     * view that is not a ViewGroup ends the recursion. Results follow child index order, so get(0)
     * is the first match in layout order.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    static <T extends View> List<T> find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's own adapter, without the rows a pull-to-refresh list adds around it. */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter is wrapped when the list has header or footer rows; otherwise it is returned
        // as it is, and it may be null.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The product groups of a two-to-a-row list, one row per entry ("A|B", or "A" alone). */
    static List<String> productRows(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = rows(list);
        // A null adapter yields an empty list. Each row is built new through getView with no
        // recycled view. For example, a row whose second item is visible gives "Left|Right", and a
        // row whose second item is hidden gives just the left name.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String left = ((TextView) row.findViewById(R.id.familyProductName1)).getText().toString();
            boolean right = row.findViewById(R.id.productItem2).getVisibility() == View.VISIBLE;
            names.add(right ? left + "|" + ((TextView) row.findViewById(R.id.familyProductName2)).getText() : left);
        }
        return names;
    }

    long requestCount(String part) {
        // The match is by substring, so a short fragment counts every request that contains it.
        return server.requests().stream().filter(r -> r.contains(part)).count();
    }
}
