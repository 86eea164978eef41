/*
 * Decides what a tap on a download icon does, based on API level and storage-permission state. It
 * either shows a rationale dialog (handled by CancelListener and ConfirmListener), calls the
 * permission helper, or starts the download service on the activity directly.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.Product3DInfoBean;

class PermissionClickListener implements View.OnClickListener {
    final Product3DDownLoadActivity activity;
    final Product3DInfoBean.LinkInfosBean bean;

    PermissionClickListener(Product3DDownLoadActivity activity, Product3DInfoBean.LinkInfosBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // Together these two tests pass only below API 32. There, if either legacy storage
        // permission is missing, a rationale dialog is shown first and the request happens only on
        // confirm.
        if (Build.VERSION.SDK_INT <= 32 && Build.VERSION.SDK_INT < 32) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setTitle(R.string.permission_dialog_title);
                builder.setMessage(R.string.permission_rational);
                builder.setNegativeButton(R.string.permission_cancel, new CancelListener(this));
                builder.setPositiveButton(R.string.permission_confirm, new ConfirmListener(this));
                builder.create().show();
                return;
            }
        }
        // This is reached on API 32 and below with both permissions held, and on API 32 itself
        // without any check, so the helper still decides. From API 33 the download starts with no
        // storage permission step.
        if (Build.VERSION.SDK_INT <= 32) {
            Product3DDownloadPermissionHelper.requestPermission(activity, bean);
        } else {
            activity.startDownloadService(bean);
        }
    }
}
