package com.obrinex.axentclub.axentapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obrinex.axentclub.axentapp.activity.BaseActivity;
import com.obrinex.axentclub.axentapp.bean.UserCartSummaryBean;

import app.loader.AsyncLoaderHandler;
import app.loader.LoaderResult;
import app.util.AppPreferences;
import app.util.UserSession;
import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

/**
 * The application: the app-wide context that the helpers reach through getInstance(), the privacy
 * consent, the cart count shown on the cart badges, and the start-up of the image loader and push.
 */
public class Axentapp extends Application {
    private static Axentapp instance;

    /**
     * Whether the user agreed to the privacy terms, loaded from "isAgreePrivacy" at start. The
     * privacy dialogs write both this field and the preference.
     */
    public boolean privacyAgreed;

    private volatile int cartCount;
    private Activity resumedActivity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null before onCreate has run.
     */
    public static Axentapp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        privacyAgreed = AppPreferences.getInstance().getBoolean("isAgreePrivacy", false);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Data collection is authorised only after consent, and must be set before push starts.
        JCollectionAuth.setAuth(this, privacyAgreed);
        JPushInterface.init(this);

        registerActivityLifecycleCallbacks(new ResumedActivityTracker());
    }

    /**
     * Reloads the number of items in the cart on a worker thread: the server's cart summary when
     * logged in, 0 otherwise. The badge of the screen in front is updated once it is known.
     */
    public void refreshCartCount() {
        if (!UserSession.isLoggedIn()) {
            setCartCount(0);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoaderResult result = new LoaderResult();
                AsyncLoaderHandler.getUserCartSummary(result);
                if (result.status == 1 && result.data != null) {
                    setCartCount(((UserCartSummaryBean) result.data).count);
                }
            }
        }).start();
    }

    public int getCartCount() {
        return cartCount;
    }

    private void setCartCount(int count) {
        cartCount = count;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resumedActivity instanceof BaseActivity) {
                    ((BaseActivity) resumedActivity).updateCartBadge();
                }
            }
        });
    }

    private class ResumedActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumedActivity == activity) {
                resumedActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
