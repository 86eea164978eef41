/*
 * Handles a tap on a download link's icon. Below API 32, if read or write external storage is not
 * granted, it shows a confirm dialog whose buttons are PermissionCancelListener and
 * PermissionConfirmListener. If both are granted, it calls
 * ProductVideoPermissionHelper.requestPermission directly. From API 32 up it calls the activity's
 * startResourceDownload.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.Product3DInfoBean;

class DownloadClickListener implements View.OnClickListener {

    /**
     * Both fields are package-visible and final so the dialog button listeners can read the
     * activity and the link after the tap.
     */
    final ProductVideoDownloadActivity activity;
    final Product3DInfoBean.LinkInfosBean linkInfo;

    DownloadClickListener(ProductVideoDownloadActivity activity, Product3DInfoBean.LinkInfosBean linkInfo) {
        this.activity = activity;
        this.linkInfo = linkInfo;
    }

    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT < 32) {
            // API 32 以下需要先确认存储权限
            if (ContextCompat.checkSelfPermission(activity,
                    permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity,
                    permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.request_storage_permission_title);
                builder.setMessage(R.string.you_need_authorization_to_open_the_model);
                builder.setNegativeButton(2131493094, new PermissionCancelListener(this));
                builder.setPositiveButton(R.string.confirm, new PermissionConfirmListener(this));
                builder.create().show();
            } else {
                // With both permissions already granted, the tap still goes through the helper,
                // the same call the dialog's confirm button makes.
                ProductVideoPermissionHelper.requestPermission(activity, linkInfo);
            }
        } else {
            // API 32 及以上直接开始下载
            activity.startResourceDownload(linkInfo);
        }
    }
}
