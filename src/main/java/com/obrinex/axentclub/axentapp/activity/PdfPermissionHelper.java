/*
 * Gets both external-storage permissions for a PDFActivity before it calls downloadResource.
 * requestPermission downloads at once when they are held, and otherwise asks the system under
 * REQ_CODE_PERMISSIONS_ID. The activity passes the result to handlePermissionResult. That method
 * downloads on a full grant, calls onStorageDenied when a rationale should be shown, and calls
 * onStorageDeniedForever when not.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

abstract class PdfPermissionHelper {
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Both requestPermission and the switch in handlePermissionResult use this constant, so the
     * answer to this request is recognised. Any other code reaching the handler is ignored.
     */
    private static final int REQ_CODE_PERMISSIONS_ID = 2;


    static void requestPermission(final PDFActivity target) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.downloadResource();
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, REQ_CODE_PERMISSIONS_ID);
        }
    }

    static void handlePermissionResult(final PDFActivity target, final int requestCode, final int[] grantResults) {
        switch (requestCode) {
            case REQ_CODE_PERMISSIONS_ID:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    target.downloadResource();
                } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.onStorageDenied();
                } else {
                    target.onStorageDeniedForever();
                }
                break;
            default:
                break;
        }
    }

}
