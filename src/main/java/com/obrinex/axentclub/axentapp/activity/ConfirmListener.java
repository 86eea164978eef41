/*
 * Handles the positive button of the permission rationale dialog by asking for storage
 * permissions. It passes the activity and link bean held by the PermissionClickListener that
 * opened the dialog to Product3DDownloadPermissionHelper.requestPermission.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {
    final PermissionClickListener permissionListener;

    ConfirmListener(PermissionClickListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Product3DDownloadPermissionHelper.requestPermission(permissionListener.activity, permissionListener.bean);
    }
}
