/*
 * Shows the home page URL in a CustomWebView with pull-down refresh, with a LoadingWidget covering
 * it when there is no network. The page loads first in onActivityCreated, again through
 * loadContent on pull-down or a retry tap, and through reload for outside callers. The fragment
 * registers itself as the web message callback, so H5 events and messages reach the handlers it
 * inherits from BaseWebFragment.
 */
package com.obrinex.axentclub.axentapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.config.UrlConstants;
import com.obrinex.axentclub.axentapp.util.NetworkUtil;
import com.obrinex.axentclub.axentapp.widget.CustomWebView;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 主页。
 */
public class HomeFragment extends BaseWebFragment {

  private CustomWebView webView;
  private LoadingWidget loadingWidget;

  /**
   * setRefreshMode allows only pull-down, so the pull-up handler is left empty.
   */
  private PullToRefreshBase.OnRefreshListener2<WebView> refreshListener = new PullToRefreshBase.OnRefreshListener2<WebView>() {
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
      loadContent();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

    }
  };

  private void initViews(View view) {
    webView = (CustomWebView) view.findViewById(R.id.wv_home);
    // Each call in the chain returns the web view, which lets the whole setup be written as one
    // statement.
    webView.setWebMessageCallBack(this).setOnRefreshListener(refreshListener).hideLodingBar().setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
    loadingWidget = (LoadingWidget) view.findViewById(R.id.loading_widget);
    loadingWidget.setReLoadListener(new LoadingWidget.OnReloadListener() {
      @Override
      public void onReload() {
        loadContent();
      }
    });
  }

  /**
   * The refresh gesture is ended in both branches, so the spinner never stays up. With a network,
   * state 0 clears the widget before the page is loaded.
   */
  private void loadContent() {
    // 无网络时显示错误状态，否则隐藏加载控件显示网页
    if (!NetworkUtil.isNetworkAvailable()) {
      webView.onRefreshComplete();
      loadingWidget.setState(2);
      return;
    } else {
      loadingWidget.setState(0);
    }

    webView.onRefreshComplete();
    webView.loadUrl(UrlConstants.homeUrl);
  }

  @Override
  public void reload() {
    webView.loadUrl(UrlConstants.homeUrl);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (!NetworkUtil.isNetworkAvailable()) {
      loadingWidget.setState(2);
      return;
    } else {
      loadingWidget.setState(0);
    }
    webView.loadUrl(UrlConstants.homeUrl);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_home, container, false);
    initViews(view);
    return view;
  }
}
