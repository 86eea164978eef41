/*
 * Collects the title, message, button texts and listeners through setters, then builds and shows
 * an AlertDialog in show(). Any setter called after show() only affects the next show().
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.obrinex.axentclub.axentapp.R;

/**
 * A question with a confirm and a cancel button. The texts are string resources; a button's
 * listener runs when it is tapped, and the dialog closes either way.
 */
public class ConfirmDialog {
    private final Activity activity;
    private AlertDialog dialog;
    private int titleRes;
    private int messageRes;
    /**
     * The button texts default to the app's sure and cancel strings unless replaced before show().
     */
    private int confirmTextRes = R.string.sure;
    private int cancelTextRes = R.string.cancel;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public ConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    public void setTitleText(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setMessage(int messageRes) {
        this.messageRes = messageRes;
    }

    public void setConfirmText(int textRes) {
        this.confirmTextRes = textRes;
    }

    public void setCancelText(int textRes) {
        this.cancelTextRes = textRes;
    }

    public void setPositiveButton(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setNegativeButton(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A resource id of 0 means none was set, so the title or message is simply left out.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (messageRes != 0) {
            builder.setMessage(messageRes);
        }
        builder.setPositiveButton(confirmTextRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (confirmListener != null) {
                    // The dialog field is already assigned when a button is tapped, and which is
                    // the positive-button constant, so getButton hands the listener the tapped
                    // Button view.
                    confirmListener.onClick(dialog.getButton(which));
                }
            }
        });
        builder.setNegativeButton(cancelTextRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog.getButton(which));
                }
            }
        });
        // Each show() builds a fresh dialog, so dismiss() closes only the most recently shown one.
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
