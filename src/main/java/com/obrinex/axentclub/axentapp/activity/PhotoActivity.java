/*
 * Shows a paged grid of gallery images filtered by a selected family name, or by ALL.
 * fetchGalleries restarts loader 2 with one of three load modes: 0 for the first full-screen load,
 * 1 for a pull-down refresh or a family change, and 2 for pull-up paging from nextOffset. While
 * the family list is still empty, fetchGalleries also starts loader 3 to fetch it.
 * handleLoadResult routes each result by id and destroys the loader. The family is picked in
 * GalleryFamilyActivity and comes back as a broadcast caught by FamilyChangedReceiver, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.GalleryListBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.GalleryAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.BroadcastRegistry;
import app.util.RequestParams;
import app.util.ViewUtils;
import app.util.NetworkUtils;

public class PhotoActivity extends BaseTopBarActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    private PullToRefreshGridView galleryList;
    private LoadingWidget loadingWidget;
    private TopBarWidget topBar;

    private GalleryAdapter galleryAdapter;
    private TextView familyTitle;
    private TextView familyButton;
    /**
     * Family names from loader 3, with ALL inserted in front by handleGalleryFamilies. The field
     * is null or empty until a non-empty list arrives, and until then every fetchGalleries call
     * asks for it again.
     */
    private ArrayList families;
    /**
     * The family sent with every gallery request. It starts as ALL and is changed only by
     * FamilyChangedReceiver.
     */
    private String selectedFamily = "ALL";
    /**
     * The offset returned with the last page, used as the start of the next pull-up request. The
     * marker end-of-pagination means there are no more pages.
     */
    private String nextOffset;
    private FamilyChangedReceiver familyReceiver;

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, PhotoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initView();
        registerFamilyReceiver();
        // The first load uses mode 0, starts from the start-of-pagination marker and asks for
        // pages of 20.
        fetchGalleries(0, this.selectedFamily,
                "start-of-pagination",
                "20");
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the base class tears down, so no later broadcast reaches
        // this screen.
        unregisterFamilyReceiver();
        super.onDestroy();
    }

    private void handleGalleryFamilies(LoaderResult result) {
        // The list object from the result is kept and changed in place. Adding ALL at index 0
        // shifts every family by one, so positions in families include it.
        this.families = (ArrayList) result.data;
        if (this.families != null && this.families.size() > 0) {
            // 首位添加全部选项
            this.families.add(0, "ALL");
            // The select button is enabled only when at least one family came back. A null or
            // empty result leaves it disabled and families empty, so the next fetch retries.
            this.familyButton.setEnabled(true);
        } else {
            this.familyButton.setEnabled(false);
        }
    }

    private void handleGalleryList(LoaderResult result) {
        // load_mode comes back in result.params and is cast to int, so the request map must hold
        // it as an Integer.
        int loadType = (int) result.params.get("load_mode");
        GalleryListBean bean = (GalleryListBean) result.data;
        if (bean == null) {
            // With no data, the refresh modes only stop the pull spinner and keep the current
            // grid, while the first load switches the widget to state 2, from which reloadListener
            // can retry.
            if (loadType == 1 ||
                    loadType == 2) {
                this.galleryList.onRefreshComplete();
            } else {
                loadingWidget.setLoadState(2);
            }
            return;
        }
        // nextOffset is updated before the mode is checked, so even an unknown mode advances the
        // paging.
        this.nextOffset = bean.getOffset();
        switch (loadType) {
            case 0:
                loadingWidget.setLoadState(0);
                // Modes 0 and 1 replace the adapter contents, while mode 2 appends the next page.
                this.galleryAdapter.setImages(bean.getGalleries());
                break;
            case 1:
                this.galleryList.onRefreshComplete();
                this.galleryAdapter.setImages(bean.getGalleries());
                break;
            case 2:
                this.galleryList.onRefreshComplete();
                this.galleryAdapter.addImages(bean.getGalleries());
                break;
            default:
        }
        // On the last page only pull-down stays enabled. Any other offset re-enables both
        // directions, so pull-up returns after a refresh.
        if ("end-of-pagination".equals(this.nextOffset)) {
            this.galleryList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            this.galleryList.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    public void fetchGalleries(int loadType, String family, String startOffset, String limit) {
        // When offline, the same fallback as for an empty result applies and nothing is requested.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (loadType == 1 ||
                    loadType == 2) {
                this.galleryList.onRefreshComplete();
            } else {
                this.loadingWidget.setLoadState(2);
            }
            return;
        }

        // Only the first-load mode covers the grid with the loading state; the refresh modes rely
        // on the pull-to-refresh spinner.
        if (this.loadingWidget != null &&
                loadType == 0) {
            this.loadingWidget.setLoadState(1);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter",
                RequestParams.buildFamilyParams(loadType, family, startOffset, limit));
        // restartLoader drops any running request with id 2 and starts one with the new bundle, so
        // the latest mode and family win.
        getSupportLoaderManager().restartLoader(2, bundle, this);

        if (this.families == null || this.families.size() == 0) {
            loadFamilies();
        }
    }

    private void loadFamilies() {
        // initLoader reuses a loader 3 that is still running, so overlapping fetches start at most
        // one family request. handleLoadResult destroys the loader afterwards, so a later retry
        // creates a new one.
        getSupportLoaderManager().initLoader(3, null, this);
    }

    private void initView() {
        loadingWidget = findViewById(R.id.layout_loading);
        loadingWidget.setReLoadListener(reloadListener);


        familyTitle = findViewById(R.id.tv_family);
        familyButton = findViewById(R.id.tv_select_family);
        familyButton.setEnabled(false);
        familyButton.setOnClickListener(clickListener);

        galleryAdapter = new GalleryAdapter(getApplicationContext());

        galleryList = findViewById(R.id.grid_photo);
        galleryList.setOnRefreshListener(refreshListener);
        galleryList.setOnItemClickListener(itemClickListener);
        galleryList.setAdapter(galleryAdapter);
        ViewUtils.disableOverScroll(galleryList);

        topBar = findViewById(R.id.topbar);
        topBar.setLeftTextVisible(true);
        topBar.setSubtitleVisible(true);
        topBar.setMoreIcon(R.mipmap.shop_btn).setMoreIconVisible(true);
        topBar.setTopBarBtnClickListener(this);
        topBar.setSubtitleRes(R.string.photo_expand);
    }

    private LoadingWidget.ReloadListener reloadListener = new LoadingWidget.ReloadListener() {
        @Override
        public void onReload() {
            fetchGalleries(0,
                    selectedFamily,
                    "start-of-pagination",
                    "20");
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_select_family:
                    // The picker receives families and selectedFamily. Its choice comes back
                    // through the broadcast handled by FamilyChangedReceiver, not through this
                    // listener.
                    GalleryFamilyActivity.launchForBroadcastReturn(PhotoActivity.this,
                            families, selectedFamily);
                    break;
                default:
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Opens the expand screen with the adapter's whole image list and the tapped position.
            GalleryExpandActivity.start(PhotoActivity.this,
                    getString(R.string.photo_expand),
                    position,
                    galleryAdapter.getImages());
        }
    };

    /** 刷新数据监听 */
    private PullToRefreshBase.OnRefreshListener2 refreshListener = new
            PullToRefreshBase.OnRefreshListener2() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    // Pull-down restarts from the first page, while pull-up continues from the
                    // nextOffset set by the last result.
                    fetchGalleries(1, selectedFamily, "start-of-pagination",
                            "20");
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    fetchGalleries(2, selectedFamily, nextOffset,
                            "20");
                }
            };

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 2:
                // Loader 2 takes the serialized request map from the bundle. Loader 3 needs no
                // arguments, which is why loadFamilies passes null.
                return new ApiLoader(this ,
                        (HashMap) args.getSerializable("loader_parameter"));
            case 3:
                return new ApiLoader(this);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void handleLoadResult(Loader loader, LoaderResult result) {
        // These ids must match the ones used in fetchGalleries and loadFamilies. Destroying the
        // loader afterwards lets the next init or restart begin fresh.
        if (loader.getId() == 2) {
            handleGalleryList(result);
        } else if (loader.getId() == 3) {
            handleGalleryFamilies(result);
        }
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    private void registerFamilyReceiver() {
        this.familyReceiver = new FamilyChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("axent_broadcast_gallery_family_changed");
        // Only this action is registered, and onReceive checks it again before acting.
        BroadcastRegistry.getInstance().registerReceiver(familyReceiver, intentFilter);
    }

    private void unregisterFamilyReceiver() {
        if (this.familyReceiver != null) {
            BroadcastRegistry.getInstance().unregisterReceiver(this.familyReceiver);
        }
    }

    private class FamilyChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("axent_broadcast_gallery_family_changed")) {
                String family = intent.getStringExtra("select_family");
                // Picking the family already shown does nothing. Any other choice updates the
                // title, using the show_all text for ALL, and reloads from the first page in mode
                // 1, which replaces the grid without the full-screen loading state.
                if (PhotoActivity.this.selectedFamily.equals(family)) {
                    return;
                }

                PhotoActivity.this.selectedFamily = family;
                if ("ALL".equals(PhotoActivity.this.selectedFamily)) {
                    PhotoActivity.this.familyTitle.setText(R.string.show_all);
                } else {
                    PhotoActivity.this.familyTitle.setText(PhotoActivity.this.selectedFamily);
                }
                fetchGalleries(1,
                        PhotoActivity.this.selectedFamily,
                        "start-of-pagination",
                        "20");
            }
        }
    }
}
