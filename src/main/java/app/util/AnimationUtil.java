/*
 * Builds fade and slide view animations with a set duration. It also swaps an activity's enter and
 * exit transition for one of three fixed pairs chosen by an int type, with separate pairs for
 * opening and for returning.
 */
package app.util;

import android.app.Activity;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

public abstract class AnimationUtil {

    public static AlphaAnimation createAlphaAnimation(float fromAlpha,
                                                      float toAlpha,
                                                      long duration) {

        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        // The duration is in milliseconds, as for any Animation.
        animation.setDuration(duration);

        return animation;
    }

    public static TranslateAnimation createTranslateAnimation(float fromXDelta,
                                                              float toXDelta,
                                                              float fromYDelta,
                                                              float toYDelta,
                                                              long duration) {

        // This constructor treats the four deltas as absolute pixel offsets from the view's own
        // position.
        TranslateAnimation animation = new TranslateAnimation(fromXDelta,
                toXDelta,
                fromYDelta,
                toYDelta);

        animation.setDuration(duration);

        return animation;
    }

    /**
     * The platform applies the pair only when this runs right after startActivity or finish.
     */
    public static void overridePageTransition(Activity activity,
                                              int animationType) {

        if (activity == null) {
            return;
        }

        // Types 0, 1 and 2 each pick an enter and exit animation pair; any other value leaves the
        // transition unchanged.
        switch (animationType) {
            case 0:
                activity.overridePendingTransition(2130771992,
                        2130771992);
                break;
            case 1:
                activity.overridePendingTransition(2130771990,
                        2130771996);
                break;
            case 2:
                activity.overridePendingTransition(2130771992,
                        2130771987);
                break;
        }
    }

    /**
     * Counterpart of overridePageTransition for leaving a screen: type 0 uses the same pair as
     * before, while types 1 and 2 use their own return pairs.
     */
    public static void overrideReturnTransition(Activity activity,
                                                int animationType) {

        if (activity == null) {
            return;
        }

        switch (animationType) {
            case 0:
                activity.overridePendingTransition(2130771992,
                        2130771992);
                break;
            case 1:
                activity.overridePendingTransition(2130771995,
                        2130771991);
                break;
            case 2:
                activity.overridePendingTransition(2130771986,
                        2130771992);
                break;
        }
    }
}
