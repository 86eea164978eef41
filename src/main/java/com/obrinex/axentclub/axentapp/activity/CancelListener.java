/*
 * Dismisses the permission rationale dialog when its negative button is tapped, so no permission
 * request follows.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final PermissionClickListener permissionListener;

    CancelListener(PermissionClickListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
