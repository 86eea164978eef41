/*
 * Shows or hides the soft keyboard through the InputMethodManager obtained from the application
 * instance, doing nothing when the view or that instance is null.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obrinex.axentclub.axentapp.Axentapp;

/**
 * 键盘工具类
 */
public abstract class KeyboardUtils {
    /**
     * 隐藏键盘
     *
     * @param view 父视图
     */
    public static void hideKeyboard(View view) {
        if (view == null)
            return;
        if (Axentapp.getInstance() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) Axentapp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // isActive() with no argument is true when any view is the current input target, so
            // the hide call is skipped when no input is connected.
            boolean active = imm.isActive();
            if (active) {
                // Hiding uses the view's window token, so the view must be attached to a window.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示键盘
     *
     * @param view 需要获得焦点的EditText
     */
    public static void showKeyboard(View view) {
        if (view == null)
            return;
        if (Axentapp.getInstance() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) Axentapp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 is an ordinary, non-forced request, and the view should already hold input
        // focus.
        if (imm != null)
            imm.showSoftInput(view, 0);
    }
}
