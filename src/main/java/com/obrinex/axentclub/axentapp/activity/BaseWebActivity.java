package com.obrinex.axentclub.axentapp.activity;

import com.obrinex.axentclub.axentapp.widget.CustomWebView;

import app.util.SchemeDispatcher;

/**
 * Base of the web page screens: the page's share data is ignored unless a screen uses it, links
 * the page opens go to SchemeDispatcher, and a page closing its window closes the screen.
 */
public class BaseWebActivity extends BaseTopBarActivity implements CustomWebView.WebMessageCallBack {

    @Override
    public void onShare(String shareTitle, String shareDescription, String shareImg) {
    }

    @Override
    public void onJumpPage(String pageUrl) {
        SchemeDispatcher.dispatch(this, pageUrl);
    }

    @Override
    public void onWindowClosed() {
        finish();
    }
}
