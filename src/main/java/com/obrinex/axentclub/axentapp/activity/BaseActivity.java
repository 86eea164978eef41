package com.obrinex.axentclub.axentapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;

import app.util.AnimationUtil;
import app.util.KeyboardHeightWatcher;
import app.util.UserSession;

/**
 * Base of every screen: the page transition, a main-thread message handler, the keyboard watcher,
 * the cart badge and the way to the cart, and the "no more" footer of paged lists.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * The transition pair of AnimationUtil; 1 slides pages sideways, 0 shows no slide.
     */
    private int animType = 1;
    private Handler handler;
    private View noMoreFooter;

    /**
     * Must be called before super.onCreate, which applies the enter transition.
     */
    protected void setAnimType(int animType) {
        this.animType = animType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnimationUtil.overridePageTransition(this, animType);
    }

    @Override
    public void finish() {
        super.finish();
        AnimationUtil.overrideReturnTransition(this, animType);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Creates the main-looper handler whose messages reach handleMessage2. Messages may be sent from
     * any thread.
     */
    protected void initHandler() {
        if (handler != null) {
            return;
        }
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessage2(msg);
            }
        };
    }

    /**
     * Receives the handler's messages.
     */
    protected void handleMessage2(Message msg) {
    }

    protected void sendEmptyMessageDelayed(int what, long delayMillis) {
        initHandler();
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void sendMessageDelayed(Message msg, long delayMillis) {
        initHandler();
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Removes the pending messages with this code.
     */
    protected void cancelMessage2(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    /**
     * Watches the keyboard of the content set with setContentView; each change reaches
     * onRefreshResult.
     */
    protected void fetchData() {
        new KeyboardHeightWatcher(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean show, int height) {
                onRefreshResult(show, height);
            }
        }, false);
    }

    /**
     * The keyboard was shown (with its height) or hidden.
     */
    protected void onRefreshResult(boolean shown, int keyboardHeight) {
    }

    /**
     * The cart needs a login: without one the login screen opens instead.
     */
    public void gotoShoppingCart() {
        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(this);
            return;
        }
        ShoppingCartActivity.launch(this);
    }

    /**
     * Shows the cart count that Axentapp keeps on the screen's badge, hidden when the cart is empty
     * or the user is logged out.
     */
    public void updateCartBadge() {
        TextView badge = findViewById(R.id.tv_red_number);
        if (badge == null) {
            return;
        }
        int count = UserSession.isLoggedIn() ? Axentapp.getInstance().getCartCount() : 0;
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the "no more" row under the list's last page, once.
     */
    protected void addNoMoreFooter(PullToRefreshListView listView) {
        ListView list = listView.getRefreshableView();
        if (noMoreFooter == null) {
            noMoreFooter = LayoutInflater.from(this).inflate(R.layout.layout_no_more, list, false);
        }
        list.removeFooterView(noMoreFooter);
        list.addFooterView(noMoreFooter, null, false);
    }

    protected void removeNoMoreFooter(PullToRefreshListView listView) {
        if (noMoreFooter != null) {
            listView.getRefreshableView().removeFooterView(noMoreFooter);
        }
    }
}
