/*
 * setAdapter moves one DataSetObserver from the old adapter to the new one and rebuilds the row;
 * the observer calls fillViews again on every change or invalidation. fillViews asks the adapter
 * for one view per position, offering the child already at that index for reuse, and trims extra
 * children afterwards. The container is a horizontal LinearLayout, the single direct child a
 * HorizontalScrollView allows.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways. The row is rebuilt whenever the adapter's
 * data changes; views are handed back to the adapter for reuse.
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout container;
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow past the screen so it can scroll; MATCH_PARENT
        // height fills the scroll view.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Clearing first keeps views built by the old adapter from being offered to the new one
        // for reuse.
        container.removeAllViews();
        fillViews();
    }

    private void fillViews() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < container.getChildCount() ? container.getChildAt(i) : null;
            View view = adapter.getView(i, old, container);
            if (view == null) {
                view = new View(getContext());
            }
            // When the adapter returns the view it was given, nothing changes; otherwise the old
            // child is replaced at the same index.
            if (view != old) {
                if (old != null) {
                    container.removeViewAt(i);
                }
                // A view still attached to another parent must be detached first, or addView
                // throws IllegalStateException.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view, i);
            }
        }
        // E.g. count drops from 5 to 3: positions 0 to 2 are refilled above, then children 4 and 3
        // are removed here.
        while (container.getChildCount() > count) {
            container.removeViewAt(container.getChildCount() - 1);
        }
    }
}
