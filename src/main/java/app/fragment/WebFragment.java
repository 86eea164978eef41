/*
 * Base for web-view fragments: share and window-close callbacks do nothing, and page-jump requests
 * go to SchemeDispatcher with the host activity.
 */
package app.fragment;

import com.obrinex.axentclub.axentapp.widget.CustomWebView;

import app.util.SchemeDispatcher;

public abstract class WebFragment extends BaseFragment implements CustomWebView.WebMessageCallBack {
    @Override
    public void onShare(String title, String content, String url) {
    }

    @Override
    public void onWindowClosed() {
    }

    @Override
    public void onJumpPage(String url) {
        SchemeDispatcher.dispatch(getActivity(), url);
    }
}
