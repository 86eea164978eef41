package app.util;

import android.view.View;

/**
 * View工具类
 */
public abstract class ViewUtils {
    /**
     * 禁用OverScroll效果
     * <p>
     * OverScroll 模式
     * OVER_SCROLL_ALWAYS：无论 view 的内容是否铺满屏幕都允许 overscroll
     * OVER_SCROLL_IF_CONTENT_SCROLLS：当 view 的内容填满屏幕使才允许 overscroll
     * OVER_SCROLL_NEVER：禁用 overscroll
     *
     * @param view 目标视图
     */
    public static void disableOverScroll(View view) {
        // A null view is ignored.
        if (view == null)
            return;
        // NEVER disables the edge effect even when the content can scroll.
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
