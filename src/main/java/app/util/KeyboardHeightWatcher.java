/*
 * Detects the soft keyboard showing and hiding by watching layout passes on an activity's content
 * and comparing the window's visible height with the root view height. The constructor hooks a
 * global layout listener onto the first child of the content frame, and each pass runs
 * checkKeyboard, which calls the listener and, when resizeLayout is set, sizes that child to the
 * space above the keyboard. If the frame or child is missing, nothing is hooked.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHeightWatcher {
    private View contentView;
    private boolean resizeLayout;
    /**
     * Starts at 0, so the first layout pass always counts as a change and produces a callback.
     */
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;
    private KeyboardListener listener;

    public KeyboardHeightWatcher(Activity activity, KeyboardListener listener,
                                 boolean resizeLayout) {
        this.resizeLayout = resizeLayout;
        this.listener = listener;
        try {
            FrameLayout content = (FrameLayout) activity
                    .findViewById(android.R.id.content);
            if (content == null) {
                return;
            }

            this.contentView = (View) content.getChildAt(0);
            if (this.contentView == null) {
                return;
            }
            this.contentParams = (FrameLayout.LayoutParams) this.contentView
                    .getLayoutParams();

            this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            checkKeyboard();
                        }
                    });
        } catch (Exception e) {
            LogUtil.logError("KeyBoardChangeUtil", e);

        }
    }

    public static interface KeyboardListener {
        void onKeyboardChanged(boolean show, int height);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    private void checkKeyboard() {
        try {
            int visibleHeight = getVisibleHeight();
            // Skipping unchanged heights also stops the requestLayout below from looping, because
            // the relayout it triggers sees the same visible height.
            if (visibleHeight == this.lastVisibleHeight) {
                return;
            }
            int rootHeight = this.contentView.getRootView().getHeight();
            int distanceToBottom = rootHeight - visibleHeight;
            // A gap above a quarter of the root height means shown: root 2000 and visible 1200
            // give gap 800 > 500, reported shown with height 800, and the child is resized to
            // 1200. Visible 1900 gives gap 100, reported hidden, and the child returns to 2000.
            if (distanceToBottom > rootHeight / 4) {
                LogUtil.logInfo("KeyBoardChangeUtil", "keyboard visible,keyBoardHeight:" + distanceToBottom);
                rootHeight -= distanceToBottom;
                if (this.listener != null) {
                    this.listener.onKeyboardChanged(true, distanceToBottom);
                }
            } else {
                LogUtil.logInfo("KeyBoardChangeUtil", "keyboard hidden,keyBoardHeight:" + distanceToBottom);
                if (this.listener != null) {
                    this.listener.onKeyboardChanged(false, distanceToBottom);
                }
            }
            if (this.resizeLayout) {
                this.contentParams.height = rootHeight;
                this.contentView.requestLayout();
            }
            this.lastVisibleHeight = visibleHeight;
        } catch (Exception e) {
            LogUtil.logError("KeyBoardChangeUtil", e);

        }
    }
}
