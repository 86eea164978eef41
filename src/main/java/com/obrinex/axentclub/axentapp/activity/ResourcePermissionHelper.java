package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

/**
 * Asks for both storage permissions before starting the resource download. Request code 7 ties the
 * request to the result handler.
 */
abstract class ResourcePermissionHelper {

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestPermission(final ResourceDownloadActivity target) {
        if (e4.b_2.c(target, storagePermissions)) {
            target.startDownloadService();
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, 7);
        }
    }

    static void handlePermissionResult(final ResourceDownloadActivity target, int requestCode, int[] grantResults) {
        // Only request code 7 is handled. Otherwise one of the two rejection callbacks is chosen
        // by a second check.
        switch (requestCode) {
            case 7: {
                if (e4.b_2.f(grantResults)) {
                    target.startDownloadService();
                } else {
                    if (!e4.b_2.e(target, storagePermissions)) {
                        target.onPermissionRejected();
                    } else {
                        target.onPermissionRefused();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
