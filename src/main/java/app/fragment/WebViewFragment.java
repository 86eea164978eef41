/*
 * Fragment showing the page at ApiConfig.webViewUrl in a CustomWebView, with pull-down refresh and
 * a LoadingWidget for load state. The first load runs in onActivityCreated, after onCreateView has
 * bound the views. Pull-down and the widget's reload button both go through reloadPage, which
 * checks the network first.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.CustomWebView;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.config.ApiConfig;
import app.util.NetworkUtils;

public class WebViewFragment extends WebFragment {
    private CustomWebView webView;
    private LoadingWidget loadingWidget;

    private void initViews(View view) {
        webView = (CustomWebView) view.findViewById(R.id.web_view);
        // Only pulling from the start is enabled, so onPullUpToRefresh is never triggered.
        webView.setWebMessageCallBack(this).setOnRefreshListener(refreshListener).hideLodingBar()
                .setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingWidget = (LoadingWidget) view.findViewById(R.id.loading_widget);
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                reloadPage();
            }
        });
    }

    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            reloadPage();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        }
    };

    @Override
    public void reloadContent() {
        // Loads directly, without the network check or load-state change that reloadPage performs.
        webView.loadUrl(ApiConfig.webViewUrl);
    }

    private void reloadPage() {
        // The pull indicator is completed in both branches, so it does not keep spinning whether
        // or not a load starts.
        if (!NetworkUtils.isNetworkAvailable()) {
            loadingWidget.setLoadState(2);
            webView.onRefreshComplete();
            return;
        }

        loadingWidget.setLoadState(0);
        webView.onRefreshComplete();
        webView.loadUrl(ApiConfig.webViewUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same offline check as reloadPage, but without onRefreshComplete because no pull is in
        // progress on first load.
        if (!NetworkUtils.isNetworkAvailable()) {
            loadingWidget.setLoadState(2);
            return;
        }

        loadingWidget.setLoadState(0);
        webView.loadUrl(ApiConfig.webViewUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        initViews(view);
        return view;
    }
}
