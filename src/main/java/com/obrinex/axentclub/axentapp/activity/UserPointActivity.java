/*
 * Shows a point total and a history list that can be filtered into all, earned and spent entries.
 * onCreate builds the views and calls loadPoints, which starts loader 44. onCreateLoader turns the
 * bundled request parameters into an ApiLoader. handleLoadResult fills in the total, stores the
 * rule and mall values as tags on their views, splits the items by sign and re-shows whichever tab
 * is selected. The selected tab is the disabled one; the three show methods set that state and
 * feed the adapter. Every result destroys the loader, so a reload through loadPoints starts a
 * fresh request.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.UserPointListBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.UserPointAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;

public class UserPointActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private TopBarWidget topBar;

    private LoadingWidget loadingWidget;

    private TextView totalText;
    private TextView ruleView;
    private TextView mallView;

    private TextView allTab;
    private TextView earnedTab;
    private TextView spentTab;

    private ListView listView;
    private UserPointAdapter adapter;

    /**
     * allPoints holds the list from the last result. earnedPoints and spentPoints are built from
     * it in handleLoadResult and stay null until a non-empty list arrives.
     */
    private List allPoints;
    private List earnedPoints;
    private List spentPoints;

    /**
     * Without network the widget is put in load state 2 and no request is made; the widget's
     * reload listener calls this method again.
     */
    private void loadPoints() {
        if(!NetworkUtils.isNetworkAvailable()) {
            loadingWidget.setLoadState(2);
            return;
        }
        loadingWidget.setLoadState(1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildPagingWithLoadMode(0, "start-of-pagination", "200"));
        // initLoader would reuse an existing loader with id 44, which is why handleLoadResult
        // destroys the loader after each result. Otherwise a reload would get the old data instead
        // of a new request.
        getSupportLoaderManager().initLoader(44, bundle, this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_all_point:
                    showAllPoints();
                    break;
                case R.id.btn_earned_point:
                    showEarnedPoints();
                    break;
                case R.id.btn_spent_point:
                    showSpentPoints();
                    break;
                case R.id.tv_use_rule:
                    // The address is the tag that handleLoadResult sets from the result; before
                    // any result has arrived the tag is null.
                    CommonWebActivity.start(UserPointActivity.this, (String) v.getTag(), getString(R.string.point_rule));
                    break;
                case R.id.tv_point_mall:
                    CommonWebActivity.start(UserPointActivity.this, (String) v.getTag(), getString(R.string.point_mall));
                    break;
            }
        }
    };

    private void bindListeners() {

        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                loadPoints();
            }
        });

        ruleView.setOnClickListener(clickListener);
        mallView.setOnClickListener(clickListener);
        allTab.setOnClickListener(clickListener);
        earnedTab.setOnClickListener(clickListener);
        spentTab.setOnClickListener(clickListener);
    }

    private void showAllPoints() {
        // Disabling the pressed tab marks it as selected; handleLoadResult reads these flags to
        // pick the list to show after a load.
        allTab.setEnabled(false);
        earnedTab.setEnabled(true);
        spentTab.setEnabled(true);
        // While the widget reports its empty state, only the tab flags change; the load state and
        // the adapter items are left as they were.
        if(loadingWidget.isEmptyState()) {
            return;
        }
        // A null or empty list sets load state 3 and any other list sets 0; the adapter receives
        // the list either way, null included.
        if(allPoints == null || allPoints.size() == 0) {
            loadingWidget.setLoadState(3);
        } else {
            loadingWidget.setLoadState(0);
        }
        adapter.setItems(allPoints);
    }

    private void showEarnedPoints() {
        allTab.setEnabled(true);
        earnedTab.setEnabled(false);
        spentTab.setEnabled(true);
        if(loadingWidget.isEmptyState()) {
            return;
        }
        if(earnedPoints == null || earnedPoints.size() == 0) {
            loadingWidget.setLoadState(3);
        } else {
            loadingWidget.setLoadState(0);
        }
        adapter.setItems(earnedPoints);
    }

    private void showSpentPoints() {
        allTab.setEnabled(true);
        earnedTab.setEnabled(true);
        spentTab.setEnabled(false);
        if(loadingWidget.isEmptyState()) {
            return;
        }
        if(spentPoints == null || spentPoints.size() == 0) {
            loadingWidget.setLoadState(3);
        } else {
            loadingWidget.setLoadState(0);
        }
        adapter.setItems(spentPoints);
    }

    public static void start(Activity from) {
        // A null caller starts nothing.
        if(from == null) {
            return;
        }
        from.startActivity(new Intent(from, UserPointActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_point);
        initView();
        loadPoints();
    }

    private void initView() {
        topBar = (TopBarWidget) findViewById(R.id.topbar);
        topBar.setTopBarBtnClickListener(this);
        topBar.setLeftTextVisible(true);
        topBar.setSubtitleRes(R.string.user_point).setSubtitleVisible(true);

        loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);
        loadingWidget.setEmptyTipText(R.string.empty_point);
        totalText = (TextView) findViewById(R.id.tv_point);
        ruleView = (TextView) findViewById(R.id.tv_use_rule);
        mallView = (TextView) findViewById(R.id.tv_point_mall);
        allTab = (TextView) findViewById(R.id.btn_all_point);
        earnedTab = (TextView) findViewById(R.id.btn_earned_point);
        spentTab = (TextView) findViewById(R.id.btn_spent_point);
        listView = (ListView) findViewById(R.id.lv_user_point);
        adapter = new UserPointAdapter(this);
        listView.setAdapter(adapter);
        bindListeners();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Only id 44 is served; any other id gets null.
        if (id == 44) {
            // loadPoints put this map under "loader_parameter".
            HashMap params = (HashMap) args.getSerializable("loader_parameter");
            return new ApiLoader(this, params);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast requires the ApiLoader to deliver a LoaderResult.
        handleLoadResult(loader, (LoaderResult) data);
    }

    public void handleLoadResult(Loader loader, LoaderResult result) {
        if (loader.getId() == 44) {
            UserPointListBean pointsBean = (UserPointListBean) result.data;
            // Missing data puts the widget in load state 2 and destroys the loader, so the next
            // loadPoints starts a fresh request.
            if(pointsBean == null) {
                loadingWidget.setLoadState(2);
                getSupportLoaderManager().destroyLoader(loader.getId());
                return;
            }
            totalText.setText(String.valueOf(pointsBean.getTotal()));
            ruleView.setTag(pointsBean.getRule());
            mallView.setTag(pointsBean.getMall());

            // If the items are null or empty, earnedPoints and spentPoints become null. The show
            // methods treat null as empty.
            allPoints = pointsBean.getItems();
            if(allPoints != null && allPoints.size() > 0) {
                earnedPoints = new ArrayList();
                spentPoints = new ArrayList();
                //根据积分正负区分获得与消耗
                for(UserPointListBean.UserPointItemsBean point : ((List<UserPointListBean.UserPointItemsBean>)allPoints)) {
                    // Zero counts as earned: points 5, 0 and -3 give earned [5, 0] and spent [-3].
                    if(point.getPoints() >= 0) {
                        earnedPoints.add(point);
                    } else {
                        spentPoints.add(point);
                    }
                }
            } else {
                earnedPoints = null;
                spentPoints = null;
            }
            // The disabled tab is the selected one; if neither the all tab nor the earned tab is
            // disabled, the spent list is shown.
            if(!allTab.isEnabled()) {
                showAllPoints();
            } else if(!earnedTab.isEnabled()) {
                showEarnedPoints();
            } else {
                showSpentPoints();
            }
        }
        // Reached for every finished loader, whatever its id.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
