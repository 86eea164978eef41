/*
 * Shows product categories as a vertical pager of child fragments, driven by a vertical tab strip
 * and loaded through an ApiLoader. loadCategories checks the network, shows the loading state and
 * starts loader 6. onLoadFinished passes the result through handleLoadResult to showCategories,
 * which builds the tab names, appends one extra entry and hands the list to the pager adapter. Tab
 * taps move the pager and page changes move the tab indicator, keeping the two in step. The login
 * state seen at the last load is remembered so that becoming visible after it changes triggers a
 * reload.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.ProductSearchActivity;
import com.obrinex.axentclub.axentapp.bean.ProductCategoryListBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.VerticalTabIndicator;
import com.obrinex.axentclub.axentapp.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ProductCategoryPagerAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.UserSession;

/**
 * 分类界面
 */
public class ProductCategoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Login state at the last load; onFragmentVisible compares it with the current state.
     */
    boolean loggedIn = false;

    private VerticalViewPager categoryPager;
    private ProductCategoryPagerAdapter categoryAdapter;
    private VerticalTabIndicator tabIndicator;
    private View searchButton;
    List categories;
    private LoadingWidget loadingWidget;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loggedIn = UserSession.isLoggedIn();
        loadCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(2131296357, container, false);
        initViews(fragmentView);
        return fragmentView;
    }

    private void showCategories(LoaderResult result) {
        // The result list is modified in place. After the loaded categories, a tab name from a
        // string resource and a matching item with id -1001 are appended, so three loaded
        // categories give four tabs and four pages, and tab positions line up with pager
        // positions.
        categories = (List) result.data;
        if (categories == null || categories.size() == 0) {
            // A null or empty result shows the same state 2 as having no network, and the widget's
            // reload listener calls loadCategories again.
            loadingWidget.setLoadState(2);
        } else {
            loadingWidget.setLoadState(0);
            List names = new ArrayList<>();
            for (Object object : categories) {
                ProductCategoryListBean.ProductCategoryItem cate = (ProductCategoryListBean.ProductCategoryItem)object;
                names.add(cate.getName());
            }
            names.add(getString(2131493273));
            tabIndicator.setTabs(names);
            ProductCategoryListBean.ProductCategoryItem otherCategory = new ProductCategoryListBean.ProductCategoryItem();
            otherCategory.setId(-1001);
            categories.add(otherCategory);

            categoryAdapter.setCategories(categories);
        }
    }

    private void initViews(View fragmentView) {
        searchButton = fragmentView.findViewById(R.id.iv_search);
        tabIndicator = (VerticalTabIndicator) fragmentView.findViewById(R.id.tabindicator);
        categoryPager = (VerticalViewPager) fragmentView.findViewById(R.id.viewpager_category);
        categoryPager.setCustomDuration(2000);
        loadingWidget = (LoadingWidget) fragmentView.findViewById(R.id.loading_widget);
        setupAdapter();
        bindListeners();
    }

    private void loadCategories() {
        // Without a network no loader is started and the error state is shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            loadingWidget.setLoadState(2);
            return;
        }
        loadingWidget.setLoadState(1);
        // Loader id 6 must match the case in onCreateLoader and in handleLoadResult.
        getLoaderManager().initLoader(6, null, this);
    }

    private void setupAdapter() {
        // Uses the child fragment manager because the pager's pages are fragments nested in this
        // one.
        categoryAdapter = new ProductCategoryPagerAdapter(getChildFragmentManager());
        categoryPager.setAdapter(categoryAdapter);
    }

    private void bindListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductSearchActivity.start(getActivity());
            }
        });
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                loadCategories();
            }
        });

        tabIndicator.setTabSelectedListener(new VerticalTabIndicator.TabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // The second argument animates the move, so tab taps scroll smoothly to the chosen
                // page.
                categoryPager.setCurrentItem(position, true);
            }
        });

        categoryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager swipes move the tab highlight; together with the tab listener above this
                // keeps both widgets on the same position.
                tabIndicator.setCurrentItem(position);
            }
        });
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        // Only id 6 creates a loader, and it takes no parameters. Any other id gets null.
        switch (loaderId) {
            case 6:
                return new ApiLoader(getActivity());

            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader's data is cast to LoaderResult, so the ApiLoader must deliver one.
        handleLoadResult(loader, (LoaderResult) data);

    }

    public void handleLoadResult(Loader loader, LoaderResult result) {
        switch (loader.getId()) {
            case 6:
                showCategories(result);
                break;

            default:
                break;
        }
        // Destroying the loader after each result makes the next initLoader in loadCategories
        // create a new loader and send a new request, instead of redelivering the finished result.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void reloadContent() {
        // Reloads without comparing login state, unlike onFragmentVisible.
        loadCategories();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Reloads only when the user logged in or out since the last load, and stores the new
        // state first so the next visibility check compares against it.
        if (loggedIn != UserSession.isLoggedIn()) {
            loggedIn = UserSession.isLoggedIn();
            loadCategories();
        }
    }
}
