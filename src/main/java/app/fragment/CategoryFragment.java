/*
 * Shows one product category as a scrolling list: either its sub-categories, three per row under a
 * header, or a list of suites when the category id marks the suites case. loadData first reads a
 * JSON entry from CacheStore and draws it at once. If that entry is empty, it starts an ApiLoader
 * when the network is available (id 9 for sub-categories, id 5 for suites), or sets the loading
 * widget to state 2 otherwise. Loader results come back through onLoadFinished into
 * handleLoadResult, which dispatches on the loader id, draws the data and then destroys the
 * loader. categoryId and categoryIcon must be set through setArguments, as newInstance does,
 * before onActivityCreated starts loading.
 */
package app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.ProductSubCategoryActivity;
import com.obrinex.axentclub.axentapp.activity.SuiteDetailActivity;
import com.obrinex.axentclub.axentapp.bean.ProductSubCategoryListBean;
import com.obrinex.axentclub.axentapp.bean.SuiteListBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.MyInnerScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.cache.CacheKeys;
import app.cache.CacheStore;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.GsonUtils;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ScreenUtils;
import app.util.StoreUtil;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives a plain Object that is cast
 * to LoaderResult.
 */
public class CategoryFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Selects between suites and sub-categories, forms the sub-category cache key and request, and
     * is passed to every activity launched from this screen.
     */
    private String categoryId;

    /**
     * Image URL shown in the sub-category header; suites do not use it.
     */
    private String categoryIcon;

    private MyInnerScrollView scrollView;

    private LinearLayout container;

    private LoadingWidget loadingWidget;

    /**
     * Must run before loadData, because every load path writes to loadingWidget and container. The
     * reload callback reruns the whole loadData path, so a retry checks the cache again before
     * going to the network.
     */
    private void initViews(View root) {
        scrollView = (MyInnerScrollView) root.findViewById(R.id.scrollView);
        container = (LinearLayout) root.findViewById(R.id.linear_container);
        loadingWidget = (LoadingWidget) root.findViewById(R.id.loading_widget);
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                loadData();
            }
        });
        loadingWidget.setBackgroundMode(1);
    }

    // The id -1001 stands for the suites pseudo-category
    private boolean isSuiteCategory() {
        // Compares string forms, so only the exact text "-1001" counts; values such as " -1001" or
        // null fall through to the sub-category path.
        return String.valueOf(-1001).equals(categoryId);
    }

    private void loadData() {
        if (isSuiteCategory()) {
            loadSuites();
        } else {
            loadSubCategories();
        }
    }

    private void loadSuites() {
        // A null bean, a null list or an empty list all count as a cache miss and lead to a
        // network request.
        SuiteListBean suiteListBean = (SuiteListBean) GsonUtils.fromJson(CacheStore.get(CacheKeys.getSuitesKey()), SuiteListBean.class);
        if (suiteListBean == null || suiteListBean.getSuites() == null || suiteListBean.getSuites().size() <= 0) {
            if (NetworkUtils.isNetworkAvailable()) {
                loadingWidget.setLoadState(1);
                Bundle arguments = new Bundle();
                // Asks for the first page at offset 0 with a page size of 50, passed as a string.
                arguments.putSerializable("loader_parameter", RequestParams.buildPagingParams(0, "start-of-pagination", String.valueOf(50)));
                // initLoader reuses a live loader with the same id and hands back its old result,
                // which is why handleLoadResult destroys each loader once it finishes.
                LoaderManager.getInstance(this).initLoader(5, arguments, this);
            } else {
                loadingWidget.setLoadState(2);
            }
        } else {
            showSuites(suiteListBean.getSuites());
        }
    }

    private void loadSubCategories() {
        // The cache key is built from categoryId, so each category reads its own cached entry.
        ProductSubCategoryListBean subCategoryListBean = (ProductSubCategoryListBean) GsonUtils.fromJson(CacheStore.get(CacheKeys.subCategoryKey(categoryId)), ProductSubCategoryListBean.class);
        if (subCategoryListBean == null || subCategoryListBean.getSubCategoryList() == null
                || subCategoryListBean.getSubCategoryList().size() <= 0) {
            if (NetworkUtils.isNetworkAvailable()) {
                loadingWidget.setLoadState(1);
                Bundle arguments = new Bundle();
                arguments.putSerializable("loader_parameter", RequestParams.buildCategoryIdParams(categoryId));
                // Uses loader id 9, which onCreateLoader and handleLoadResult map back to the
                // sub-category handling.
                LoaderManager.getInstance(this).initLoader(9, arguments, this);
            } else {
                loadingWidget.setLoadState(2);
            }
        } else {
            showSubCategories(subCategoryListBean);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views found by initViews exist before any load starts.
        loadData();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Reads the arguments straight away, so args must not be null; a missing key leaves the
        // field null.
        categoryId = args.getString("category_id");
        categoryIcon = args.getString("category_icon");
    }

    public static CategoryFragment newInstance(String id, String icon) {
        Bundle args = new Bundle();
        args.putString("category_id", id);
        args.putString("category_icon", icon);
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout_ attributes on the layout's root element are not
        // applied.
        View root = inflater.inflate(R.layout.fragment_category, null);
        initViews(root);
        return root;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Both known ids build the same ApiLoader and differ only in the parameter map inside the
        // bundle; any other id returns null.
        if (id == 9) {
            return new ApiLoader(getActivity(), (HashMap) args.getSerializable("loader_parameter"));
        } else if (id == 5) {
            return new ApiLoader(getActivity(), (HashMap) args.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void handleLoadResult(Loader loader, LoaderResult result) {
        // Loader id 9 is the sub-category request and id 5 is the suites request, matching the ids
        // given to initLoader.
        if (loader.getId() == 9) {
            onSubCategoryResult(result);
        } else if (loader.getId() == 5) {
            onSuitesResult(result);
        }
        // Destroying the loader after each result makes the next loadData call start a fresh
        // request instead of getting the old result again.
        LoaderManager.getInstance(this).destroyLoader(loader.getId());
    }

    private View createHeaderView(String title, String logoUrl) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.sub_category_header_item_layout, null);
        ImageView image = (ImageView) header.findViewById(R.id.image);
        TextView tv1 = (TextView) header.findViewById(R.id.text_left);
        TextView tv2 = (TextView) header.findViewById(R.id.text_right);
        // With an empty URL no load starts, and the image keeps whatever the layout sets.
        if (!TextUtils.isEmpty(logoUrl)) {
            ImageLoader.getInstance().displayImage(logoUrl, image);
        }
        // With title "Tools", the left text is the product_category string followed by "Tools",
        // and the right text is "Tools" followed by the all_products string; an empty title leaves
        // each string alone.
        tv1.setText(TextUtils.isEmpty(title) ? getString(R.string.product_category) : getString(R.string.product_category) + title);
        tv2.setText(TextUtils.isEmpty(title) ? getString(R.string.all_products) : (title + getString(R.string.all_products)));
        // Tapping the header image opens the sub-category activity for the whole category, with no
        // sub-category code.
        image.setOnClickListener(subCategoryTitleClickListener);
        return header;
    }

    private View createCategoryRowView(List<ProductSubCategoryListBean.ProductSubCategory> subCategoryList) {

        // Returning null for an empty list makes showSubCategories skip the row.
        if (subCategoryList == null || subCategoryList.size() == 0) {
            return null;
        }

        // Takes up to the first three items; a list of two leaves category3 null, so only two
        // slots are filled.
        final ProductSubCategoryListBean.ProductSubCategory category1 = subCategoryList.get(0);
        final ProductSubCategoryListBean.ProductSubCategory category2;
        if (subCategoryList.size() > 1) {
            category2 = subCategoryList.get(1);
        } else {
            category2 = null;
        }
        final ProductSubCategoryListBean.ProductSubCategory category3;
        if (subCategoryList.size() > 2) {
            category3 = subCategoryList.get(2);
        } else {
            category3 = null;
        }
        View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.category_list_item_layout, null);

        // Each filled slot is made visible; a slot with no item keeps the visibility set in the
        // layout.
        if (category1 != null) {
            View categoryView = rowView.findViewById(R.id.linear_category_item_1);
            categoryView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.img1);
            ImageView iconView = (ImageView) rowView.findViewById(R.id.img1Icon);
            if (!TextUtils.isEmpty(category1.getCover())) {
                ImageLoader.getInstance().displayImage(category1.getCover(), imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Skips the change once the fragment is detached, since the load can
                        // finish after the fragment has been removed.
                        if (isDetached()) {
                            return;
                        }
                        // Once a bitmap has loaded, the background is cleared to fully transparent
                        // so only the image shows.
                        if (view != null && view instanceof ImageView) {
                            ((ImageView) view).setBackgroundColor(0x00000000);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            imageView.setOnClickListener(categoryClickListener);
            // The tag holds the sub-category code that categoryClickListener reads back.
            imageView.setTag(category1.getCode());

            // The small icon is chosen by StoreUtil from the item's status.
            iconView.setImageResource(StoreUtil.getStoreTagIcon(category1.getStatus()));
            ((TextView) rowView.findViewById(R.id.text1)).setText(category1.getName());
        }

        // The second slot repeats the first slot's setup with the item-2 views.
        if (category2 != null) {
            View categoryView = rowView.findViewById(R.id.linear_category_item_2);
            categoryView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.img2);
            ImageView iconView = (ImageView) rowView.findViewById(R.id.img2Icon);
            if (!TextUtils.isEmpty(category2.getCover())) {
                ImageLoader.getInstance().displayImage(category2.getCover(), imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (isDetached()) {
                            return;
                        }
                        if (view != null && view instanceof ImageView) {
                            ((ImageView) view).setBackgroundColor(0x00000000);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            imageView.setOnClickListener(categoryClickListener);
            imageView.setTag(category2.getCode());

            iconView.setImageResource(StoreUtil.getStoreTagIcon(category2.getStatus()));
            ((TextView) rowView.findViewById(R.id.text2)).setText(category2.getName());
        }

        // The third slot repeats the same setup with the item-3 views.
        if (category3 != null) {
            View categoryView = rowView.findViewById(R.id.linear_category_item_3);
            categoryView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.img3);
            ImageView iconView = (ImageView) rowView.findViewById(R.id.img3Icon);
            if (!TextUtils.isEmpty(category3.getCover())) {
                ImageLoader.getInstance().displayImage(category3.getCover(), imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (isDetached()) {
                            return;
                        }
                        if (view != null && view instanceof ImageView) {
                            ((ImageView) view).setBackgroundColor(0x00000000);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            imageView.setOnClickListener(categoryClickListener);
            imageView.setTag(category3.getCode());

            iconView.setImageResource(StoreUtil.getStoreTagIcon(category3.getStatus()));
            ((TextView) rowView.findViewById(R.id.text3)).setText(category3.getName());
        }

        return rowView;
    }

    private void showSubCategories(ProductSubCategoryListBean subCategoryListBean) {
        // Clearing first keeps a reload or a cache refresh from adding a second copy of the header
        // and rows.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // The header is added even when the list is empty, so a category with no sub-categories
        // still shows its header.
        View headerView = createHeaderView(subCategoryListBean.getTitle(), categoryIcon);
        container.addView(headerView);

        List<ProductSubCategoryListBean.ProductSubCategory> subCategories = subCategoryListBean.getSubCategoryList();
        if (subCategories==null||subCategories.size()==0) {
            return;
        }
        // Three sub-categories per row
        int rowCount = (subCategories.size() / 3);
        // The division rounds up: 7 items give 7 / 3 = 2 and 7 % 3 = 1, so 3 rows.
        if (subCategories.size() % 3 != 0) {
            rowCount += 1;
        }
        for (int i = 0; i < rowCount; ++i) {
            final List<ProductSubCategoryListBean.ProductSubCategory> subCategoryList = new ArrayList<>();
            // Row i covers indexes 3i to 3i+2, and the bound check cuts the last row short; with 7
            // items, row 2 holds only index 6.
            for (int j = i * 3; j < (i + 1) * 3; ++j) {
                if (j < subCategories.size()) {
                    subCategoryList.add(subCategories.get(j));
                }
            }

            View rowView = createCategoryRowView(subCategoryList);
            if (rowView == null) {
                continue;
            }
            // A row gets 20dp of top spacing when the container already holds a view and 15dp
            // otherwise; the header counts as a view.
            if (container.getChildCount() > 0) {
                rowView.setPadding(0, ScreenUtils.dpToPx(getActivity(), 20), 0, 0);
            } else {
                rowView.setPadding(0, ScreenUtils.dpToPx(getActivity(), 15), 0, 0);
            }
            container.addView(rowView);
        }
        int paddingBottom = ScreenUtils.dpToPx(getActivity(), 20);
        // Bottom padding on the container keeps the last row clear of the scroll end.
        container.setPadding(0, 0, 0, paddingBottom);
    }

    private void showSuites(List<SuiteListBean.SuitesItem> suites) {
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // An empty suite list adds nothing, so the container is left empty.
        for (int i = 0; i < suites.size(); ++i) {
            SuiteListBean.SuitesItem suite = suites.get(i);
            View rowView = createSuiteItemView(suite);

            // Only the last suite row gets 20dp of bottom padding, giving the list some end
            // spacing.
            if (i == suites.size() - 1) {
                int paddingBottom = ScreenUtils.dpToPx(getActivity(), 20);
                rowView.setPadding(0, 0, 0, paddingBottom);
            }

            container.addView(rowView);
        }
    }

    private View createSuiteItemView(SuiteListBean.SuitesItem suite) {
        View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.suite_cell_item_layout, null);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
        TextView textView = (TextView) rowView.findViewById(R.id.text);

        if (!TextUtils.isEmpty(suite.getCover())) {
            ImageLoader.getInstance().displayImage(suite.getCover(), imageView);
        }
        textView.setText(suite.getTitle());

        // The whole row is tappable, and its tag holds the full suite item that suiteClickListener
        // reads back.
        rowView.setOnClickListener(suiteClickListener);
        rowView.setTag(suite);
        return rowView;
    }

    private View.OnClickListener subCategoryTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the sub-category activity for the whole category, without a sub-category code.
            ProductSubCategoryActivity.startWithCategory(getActivity(), categoryId);
        }
    };

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the sub-category code in createCategoryRowView; a view without a
            // tag passes null as the code.
            String code = (String) v.getTag();
            ProductSubCategoryActivity.startWithSubCategory(getActivity(), categoryId, code);
        }
    };

    private View.OnClickListener suiteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A row with no tag is ignored instead of opening the detail screen.
            SuiteListBean.SuitesItem suitesItem = (SuiteListBean.SuitesItem) v.getTag();
            if (suitesItem == null) {
                return;
            }
            SuiteDetailActivity.start(getActivity(), suitesItem.getCode());
        }
    };

    private void onSubCategoryResult(LoaderResult resultObj) {
        // Both a null result and an empty list set state 2; only a non-empty list sets state 0 and
        // is drawn, and this path writes nothing to the cache.
        ProductSubCategoryListBean result = (ProductSubCategoryListBean) resultObj.data;
        if (result == null) {
            loadingWidget.setLoadState(2);
        } else if (result.getSubCategoryList() == null || result.getSubCategoryList().size() == 0) {
            loadingWidget.setLoadState(2);
        } else {
            loadingWidget.setLoadState(0);
            showSubCategories(result);
        }
    }

    private void onSuitesResult(LoaderResult resultObj) {
        SuiteListBean result = (SuiteListBean) resultObj.data;
        // Applies the same three empty checks as the cache read in loadSuites, so anything saved
        // here counts as a hit later.
        if (result == null || result.getSuites() == null || result.getSuites().size() == 0) {
            loadingWidget.setLoadState(2);
        } else {
            loadingWidget.setLoadState(0);
            // Cache the suites for one day
            CacheStore.saveWithExpiry(CacheKeys.getSuitesKey(), GsonUtils.toJson(result), 86400);
            showSuites(result.getSuites());
        }
    }
}
