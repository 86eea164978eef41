/*
 * Fills a scrolling column for one product category, showing either a list of suites or a grid of
 * sub categories three to a row, chosen by comparing categoryId with a fixed id. Content is first
 * read from CacheStore; only when the cache has nothing usable, and the device is connected, does
 * it start loader 5 (suites) or loader 9 (sub categories) with a parameter map in the args bundle.
 * onLoadFinished routes by loader id to the matching handler, which sets the loading state,
 * renders the views and destroys the loader so a retry can start it again. Views carry their data
 * in tags, such as a suite item or a sub-category code, that the shared click listeners read to
 * launch detail screens. Suite results from the network are written back to the cache.
 */
package com.obrinex.axentclub.axentapp.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.ProductSubCategoryActivity;
import com.obrinex.axentclub.axentapp.activity.SuiteDetailActivity;
import com.obrinex.axentclub.axentapp.asynctask.AsyncLoader;
import com.obrinex.axentclub.axentapp.asynctask.LoaderResult;
import com.obrinex.axentclub.axentapp.bean.ProductSubCategoryListBean;
import com.obrinex.axentclub.axentapp.bean.ProductSubCategoryListBean.ProductSubCategory;
import com.obrinex.axentclub.axentapp.bean.SuiteListBean;
import com.obrinex.axentclub.axentapp.bean.SuiteListBean.SuitesItem;
import com.obrinex.axentclub.axentapp.cache.ApiUrls;
import com.obrinex.axentclub.axentapp.cache.CacheStore;
import com.obrinex.axentclub.axentapp.utils.DisplayUtil;
import com.obrinex.axentclub.axentapp.utils.JsonUtil;
import com.obrinex.axentclub.axentapp.utils.NetworkUtil;
import com.obrinex.axentclub.axentapp.utils.ParamBuilder;
import com.obrinex.axentclub.axentapp.utils.StatusIconMapper;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.MyInnerScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubProductCategoryFragmet extends Fragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
    private MyInnerScrollView scrollView;
    private LinearLayout contentLayout;

    private String categoryId;
    private LoadingWidget loadingWidget;
    private String categoryIcon;

    /**
     * One listener serves every suite view; createSuiteView tags each view with its SuitesItem.
     */
    private View.OnClickListener suiteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SuitesItem suite = (SuitesItem) v.getTag();
            if (suite == null) {
                return;
            }

            SuiteDetailActivity.launch(getActivity(), suite.getCode());
        }
    };

    private View.OnClickListener categoryIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProductSubCategoryActivity.launch(getActivity(), categoryId);
        }
    };
    /**
     * The tag is the sub-category code that createSubCategoryRow puts on each cover image.
     */
    private View.OnClickListener subCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProductSubCategoryActivity.launchSubCategory(getActivity(), categoryId, (String) v.getTag());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout_* attributes are not applied
        // from a parent.
        View mainView = inflater.inflate(R.layout.sub_product_category_fragment, null);

        bindViews(mainView);

        return mainView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        categoryId = args.getString("category_id");
        categoryIcon = args.getString("category_icon");
    }

    private void bindViews(View mainView) {
        scrollView = (MyInnerScrollView) mainView.findViewById(R.id.scroll_view);
        contentLayout = (LinearLayout) mainView.findViewById(R.id.content_layout);

        loadingWidget = (LoadingWidget) mainView.findViewById(R.id.loading_widget);
        loadingWidget.setReLoadListener(new LoadingWidget.OnReloadListener() {
            @Override
            public void onReload() {
                loadContent();
            }
        });
        // The widget starts in state 1 before any content is requested.
        loadingWidget.initState(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadContent();
    }

    private boolean isSuiteCategory() {
        // categoryId is compared as a string, so only an id exactly equal to the text of -1001
        // selects suites.
        return String.valueOf(-1001).equals(categoryId);
    }

    private void loadContent() {
        if (isSuiteCategory()) {
            loadSuites();
        } else {
            loadSubCategories();
        }
    }

    private void loadSuites() {
        // A cached, non-empty list is shown at once with no network request; otherwise being
        // offline gives state 2 and being online starts loader 5.
        String body = CacheStore.get(ApiUrls.getSuiteListUrl());
        SuiteListBean result = JsonUtil.fromJson(body, SuiteListBean.class);
        if (result != null && result.getSuites() != null && result.getSuites().size() > 0) {
            showSuites(result.getSuites());
        } else {
            if (!NetworkUtil.isConnected()) {
                loadingWidget.showState(2);
                return;
            }

            loadingWidget.showState(1);
            Bundle args = new Bundle();
            // The args bundle carries the parameter map under loader_parameter, which
            // onCreateLoader casts back to HashMap.
            args.putSerializable("loader_parameter", ParamBuilder.buildSuiteListParams(0, "start-of-pagination", String.valueOf(50)));
            getLoaderManager().initLoader(5, args, SubProductCategoryFragmet.this);
        }
    }

    private void loadSubCategories() {
        // The cache key depends on categoryId, so each category has its own cached sub-category
        // list.
        String body = CacheStore.get(ApiUrls.getSubCategoryListUrl(categoryId));
        ProductSubCategoryListBean result = JsonUtil.fromJson(body, ProductSubCategoryListBean.class);
        if (result != null && result.getSubCategoryList() != null && result.getSubCategoryList().size() > 0) {
            showSubCategories(result);
        } else {
            if (!NetworkUtil.isConnected()) {
                loadingWidget.showState(2);
                return;
            }

            loadingWidget.showState(1);
            Bundle args = new Bundle();
            args.putSerializable("loader_parameter", ParamBuilder.buildSubCategoryParams(categoryId));
            getLoaderManager().initLoader(9, args, SubProductCategoryFragmet.this);
        }
    }

    public static SubProductCategoryFragmet newInstance(String categoryId, String categoryIcon) {
        Bundle b = new Bundle();
        b.putString("category_id", categoryId);
        b.putString("category_icon", categoryIcon);

        SubProductCategoryFragmet f = new SubProductCategoryFragmet();
        f.setArguments(b);

        return f;
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == 9) {
            // args is never null for ids 9 and 5, because loadSubCategories and loadSuites always
            // build a bundle with loader_parameter.
            return new AsyncLoader(getActivity(), (HashMap) args.getSerializable("loader_parameter"));
        } else if (id == 5) {
            return new AsyncLoader(getActivity(), (HashMap) args.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader,
                               LoaderResult data) {
        if (loader.getId() == 9) {
            onSubCategoriesLoaded(data);
        } else if (loader.getId() == 5) {
            onSuitesLoaded(data);
        }

        // Destroying the loader after its result lets the retry button run initLoader with the
        // same id and get a fresh request instead of the finished loader.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    private void onSuitesLoaded(LoaderResult data) {
        // The loader result is cast without a type check; a null, empty or missing suite list
        // shows state 2.
        SuiteListBean result = (SuiteListBean) data.result;
        if (result == null || result.getSuites() == null || result.getSuites().size() == 0) {
            loadingWidget.showState(2);
        } else {
            loadingWidget.showState(0);
            String body = JsonUtil.toJson(result);
            // The suites are stored back as JSON under the same URL key loadSuites reads, with 24
            // * 3600 = 86400 as the lifetime argument.
            CacheStore.put(ApiUrls.getSuiteListUrl(), body, 24 * 3600);
            showSuites(result.getSuites());
        }
    }

    private void onSubCategoriesLoaded(LoaderResult data) {
        // Sub categories are shown but not written to CacheStore here.
        ProductSubCategoryListBean result = (ProductSubCategoryListBean) data.result;
        if (result == null) {
            loadingWidget.showState(2);
        } else {
            if (result.getSubCategoryList() == null || result.getSubCategoryList().size() == 0) {
                loadingWidget.showState(2);
            } else {
                loadingWidget.showState(0);
                showSubCategories(result);
            }
        }
    }

    private void showSuites(List<SuitesItem> list) {
        // Old rows are removed first, so a reload replaces the content rather than adding to it.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        for (int i = 0; i < list.size(); i++) {
            View suiteItemView = createSuiteView(list.get(i));
            // Only the last suite gets the 20 dp bottom padding; setPadding also resets that
            // view's other padding to 0.
            if (i == list.size() - 1) {
                suiteItemView.setPadding(0, 0, 0, DisplayUtil.dp2px(getActivity(), 20));
            }

            contentLayout.addView(suiteItemView);
        }
    }

    private void showSubCategories(ProductSubCategoryListBean result) {
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        // The header is added before the size check, so even an empty list still shows the title
        // and icon.
        View categoryHeader = createCategoryHeader(result.getTitle(), categoryIcon);

        contentLayout.addView(categoryHeader);

        List<ProductSubCategory> subCategoryList = result.getSubCategoryList();
        if (subCategoryList == null || subCategoryList.size() == 0) {
            return;
        }

        // three sub categories per row
        int rowCount = subCategoryList.size() / 3 + (subCategoryList.size() % 3 == 0 ? 0 : 1);
        for (int i = 0; i < rowCount; i++) {
            List<ProductSubCategory> subCategoryBeans = new ArrayList<>();
            // The inner bound stops at the list size, so the last row may hold only one or two
            // items.
            for (int j = i * 3; j < (i + 1) * 3; j++) {
                if (j < subCategoryList.size()) {
                    subCategoryBeans.add(subCategoryList.get(j));
                }
            }

            View row = createSubCategoryRow(subCategoryBeans);
            if (row == null) {
                continue;
            }

            // The header is already a child, so rows here get 20 dp; the 15 dp branch applies only
            // to an empty layout.
            int top = contentLayout.getChildCount() > 0 ? DisplayUtil.dp2px(getActivity(), 20) : DisplayUtil.dp2px(getActivity(), 15);
            row.setPadding(0, top, 0, 0);
            contentLayout.addView(row);
        }

        // The 20 dp bottom padding goes on the whole column, not on the last row as in showSuites.
        contentLayout.setPadding(0, 0, 0, DisplayUtil.dp2px(getActivity(), 20));
    }

    private View createSuiteView(SuitesItem suite) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.sub_product_suite_item, null);
        ImageView cover = (ImageView) root.findViewById(R.id.suite_cover_image);
        TextView title = (TextView) root.findViewById(R.id.suite_title_text);

        if (!TextUtils.isEmpty(suite.getCover())) {
            ImageLoader.getInstance().displayImage(suite.getCover(), cover);
        }

        title.setText(suite.getTitle());

        root.setOnClickListener(suiteClickListener);
        root.setTag(suite);

        return root;
    }

    private View createSubCategoryRow(List<ProductSubCategory> subCategoryBeans) {
        if (subCategoryBeans == null || subCategoryBeans.size() == 0) {
            return null;
        }

        // Items two and three are null when the row is short, and their columns are then left as
        // the layout inflates them.
        ProductSubCategory subCategory1 = subCategoryBeans.get(0);
        ProductSubCategory subCategory2 = subCategoryBeans.size() > 1 ? subCategoryBeans.get(1) : null;
        ProductSubCategory subCategory3 = subCategoryBeans.size() > 2 ? subCategoryBeans.get(2) : null;

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.sub_product_category_row, null);
        if (subCategory1 != null) {
            View col1 = root.findViewById(R.id.item_1);
            col1.setVisibility(View.VISIBLE);

            ImageView cover = (ImageView) root.findViewById(R.id.item_cover_1);
            ImageView statusIcon = (ImageView) root.findViewById(R.id.item_status_1);

            if (!TextUtils.isEmpty(subCategory1.getCover())) {
                ImageLoader.getInstance().displayImage(subCategory1.getCover(), cover, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The image request can finish after the fragment is detached; such
                        // callbacks are skipped.
                        if (isDetached()) {
                            return;
                        }

                        if (view instanceof ImageView) {
                            ImageView imageView = (ImageView) view;
                            // Once the picture has loaded, the placeholder background is cleared
                            // so that only the image shows.
                            imageView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            cover.setOnClickListener(subCategoryClickListener);
            // The code stored here is what subCategoryClickListener passes to launchSubCategory.
            cover.setTag(subCategory1.getCode());

            // StatusIconMapper turns the item's status into the drawable for the overlay icon.
            statusIcon.setImageResource(StatusIconMapper.getIconRes(subCategory1.getStatus()));

            TextView name = (TextView) root.findViewById(R.id.item_name_1);
            name.setText(subCategory1.getName());
        }

        // Column two repeats the column one steps with the second item's views and data.
        if (subCategory2 != null) {
            View col2 = root.findViewById(R.id.item_2);
            col2.setVisibility(View.VISIBLE);

            ImageView cover = (ImageView) root.findViewById(R.id.item_cover_2);
            ImageView statusIcon = (ImageView) root.findViewById(R.id.item_status_2);

            if (!TextUtils.isEmpty(subCategory2.getCover())) {
                ImageLoader.getInstance().displayImage(subCategory2.getCover(), cover, new ImageLoadingListener() {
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

                        if (view instanceof ImageView) {
                            ImageView imageView = (ImageView) view;
                            imageView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            cover.setOnClickListener(subCategoryClickListener);
            cover.setTag(subCategory2.getCode());

            statusIcon.setImageResource(StatusIconMapper.getIconRes(subCategory2.getStatus()));

            TextView name = (TextView) root.findViewById(R.id.item_name_2);
            name.setText(subCategory2.getName());
        }

        // Column three repeats the same steps for the third item.
        if (subCategory3 != null) {
            View col3 = root.findViewById(R.id.item_3);
            col3.setVisibility(View.VISIBLE);

            ImageView cover = (ImageView) root.findViewById(R.id.item_cover_3);
            ImageView statusIcon = (ImageView) root.findViewById(R.id.item_status_3);

            if (!TextUtils.isEmpty(subCategory3.getCover())) {
                ImageLoader.getInstance().displayImage(subCategory3.getCover(), cover, new ImageLoadingListener() {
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

                        if (view instanceof ImageView) {
                            ImageView imageView = (ImageView) view;
                            imageView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            cover.setOnClickListener(subCategoryClickListener);
            cover.setTag(subCategory3.getCode());

            statusIcon.setImageResource(StatusIconMapper.getIconRes(subCategory3.getStatus()));

            TextView name = (TextView) root.findViewById(R.id.item_name_3);
            name.setText(subCategory3.getName());
        }

        return root;
    }

    private View createCategoryHeader(String title, String categoryIcon) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.sub_product_category_header, null);
        ImageView icon = (ImageView) header.findViewById(R.id.category_icon);
        TextView titleText = (TextView) header.findViewById(R.id.title_text);
        TextView titleText2 = (TextView) header.findViewById(R.id.text_2);

        // An empty icon URL skips the image request and keeps whatever the layout shows.
        if (!TextUtils.isEmpty(categoryIcon)) {
            ImageLoader.getInstance().displayImage(categoryIcon, icon);
        }

        // With an empty title the first line is just the xingxihulian string; otherwise the title
        // follows it, and on the second line the title comes before full_suite.
        titleText.setText(TextUtils.isEmpty(title) ? getString(R.string.xingxihulian) : (getString(R.string.xingxihulian) + title));
        titleText2.setText(TextUtils.isEmpty(title) ? getString(R.string.full_suite) : (title + getString(R.string.full_suite)));

        // Tapping the icon opens the full category screen for categoryId rather than a single sub
        // category.
        icon.setOnClickListener(categoryIconClickListener);

        return header;
    }
}
