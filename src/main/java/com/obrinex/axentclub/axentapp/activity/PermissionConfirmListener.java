/*
 * Positive-button handler for the storage-permission dialog: it passes the owning
 * DownloadClickListener's activity and link to ProductVideoPermissionHelper.requestPermission,
 * which takes over the rest of the flow.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.content.DialogInterface;

class PermissionConfirmListener implements DialogInterface.OnClickListener {

    final DownloadClickListener clickListener;

    PermissionConfirmListener(DownloadClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProductVideoPermissionHelper.requestPermission(clickListener.activity, clickListener.linkInfo);
    }
}
