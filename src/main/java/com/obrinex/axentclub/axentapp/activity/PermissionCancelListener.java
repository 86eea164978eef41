/*
 * Negative-button handler for the storage-permission dialog built in DownloadClickListener; it
 * only dismisses the dialog, so no request or download follows.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.content.DialogInterface;

class PermissionCancelListener implements DialogInterface.OnClickListener {

    final DownloadClickListener clickListener;

    PermissionCancelListener(DownloadClickListener clickListener){
        this.clickListener = clickListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
