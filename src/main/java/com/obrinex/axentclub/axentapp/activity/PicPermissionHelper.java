package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

/**
 * Asks for both storage permissions before calling onPermissionGranted.
 */
abstract class PicPermissionHelper {
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Must be the same code in requestPermission and handlePermissionResult.
     */
    private static final int REQ_CODE_PERMISSIONS_ID = 3;


    static void requestPermission(final PicExpandActivity target) {
        if (e4.b_2.c(target, storagePermissions)) {
            target.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, REQ_CODE_PERMISSIONS_ID);
        }
    }

    static void handlePermissionResult(final PicExpandActivity target, int requestCode, int[] grantResults) {
        // Any other request code is ignored. The two denial callbacks are chosen by a second
        // check.
        if (requestCode == REQ_CODE_PERMISSIONS_ID) {
            if (e4.b_2.f(grantResults)) {
                target.onPermissionGranted();
            } else {
                if (!e4.b_2.e(target, storagePermissions)) {
                    target.onStorageDenied();
                } else {
                    target.onStorageDeniedForever();
                }
            }
        }
    }
}
