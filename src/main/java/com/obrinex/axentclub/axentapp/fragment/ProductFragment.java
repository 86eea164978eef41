/*
 * Loads the product category list through loader 6 and shows it as a vertical tab strip paired
 * with a vertical pager. handleCategories builds the tab labels and the adapter's items from the
 * same list in the same order. It then appends an extra "all" tab and item at the end, so each tab
 * index matches its page index. Tab taps move the pager and page changes move the tab highlight,
 * which keeps the two in step. The search view opens product search, and the loading widget's
 * reload runs the category fetch again.
 */
package com.obrinex.axentclub.axentapp.fragment;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.ProductSearchActivity;
import com.obrinex.axentclub.axentapp.adapter.SubProductCategoryAdapter;
import com.obrinex.axentclub.axentapp.asynctask.AsyncLoader;
import com.obrinex.axentclub.axentapp.asynctask.LoaderResult;
import com.obrinex.axentclub.axentapp.bean.ProductCategoryListBean;
import com.obrinex.axentclub.axentapp.util.NetworkUtil;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.VerticalTabIndicator;
import com.obrinex.axentclub.axentapp.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
    /**
     * Category list from the loader. After a successful load, its last element is the added
     * all-categories entry.
     */
    List<ProductCategoryListBean.ProductCategoryItem> categories;
    private View searchView;
    private VerticalTabIndicator tabIndicator;
    private VerticalViewPager viewPager;
    private LoadingWidget loadingWidget;

    private SubProductCategoryAdapter adapter;

    private void handleCategories(LoaderResult result) {
        categories = (List<ProductCategoryListBean.ProductCategoryItem>) result.data;
        // An empty or missing list shows widget state 2 and leaves the tabs and pager unchanged.
        if (categories == null || categories.size() == 0) {
            loadingWidget.setState(2);
            return;
        }

        loadingWidget.setState(0);
        List<String> tabs = new ArrayList<>();
        for (ProductCategoryListBean.ProductCategoryItem category : categories) {
            tabs.add(category.getName());
        }
        // The all-tab label goes last, matching the item appended below. With categories A, B and
        // C, the tabs are A, B, C, all, and index 3 maps to the entry with id -1001.
        tabs.add(getString(R.string.product_category_all));
        tabIndicator.setTabs(tabs);

        ProductCategoryListBean.ProductCategoryItem allCategory = new ProductCategoryListBean.ProductCategoryItem();
        allCategory.setId(-1001);
        // Appended after the tab labels are built, so it lands at the same index as the all tab.
        categories.add(allCategory);
        adapter.setItems(categories);
    }

    private void initViews(View rootView) {
        searchView = rootView.findViewById(R.id.search_view);
        tabIndicator = rootView.findViewById(R.id.tab_indicator);
        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setCustomDuration(2000);
        loadingWidget = rootView.findViewById(R.id.loading_widget);
        // initAdapter uses viewPager, so it must run after the findViewById calls above.
        initAdapter();
        bindListeners();
    }

    private void loadCategories() {
        if (!NetworkUtil.isNetworkAvailable()) {
            loadingWidget.setState(2);
            return;
        }
        loadingWidget.setState(1);

        // Starts loader 6 with no args. Because onLoadFinished destroys the loader, a reload after
        // a failure creates a new loader and fetches again.
        getLoaderManager().initLoader(6, null, this);
    }

    private void initAdapter() {
        adapter = new SubProductCategoryAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void bindListeners() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductSearchActivity.start(getActivity());
            }
        });
        loadingWidget.setReLoadListener(new LoadingWidget.OnReloadListener() {
            @Override
            public void onReload() {
                loadCategories();
            }
        });
        tabIndicator.setTabSelectedListener(new VerticalTabIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Smooth-scrolls to the tapped tab's page; the page-change listener then updates
                // the indicator.
                viewPager.setCurrentItem(position, true);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight on the page reached either by swiping or by a tab tap.
                tabIndicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == 6) {
            return new AsyncLoader(getActivity());
        }
        return null;
    }

    @Override
    public void reload() {
        loadCategories();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Categories are fetched once the host activity exists, after onCreateView has found the
        // views that loadCategories uses.
        loadCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (loader.getId() == 6) {
            handleCategories(result);
        }
        getLoaderManager().destroyLoader(loader.getId());
    }
}
