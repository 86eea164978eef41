/*
 * Gets both external-storage permissions for a ResourceDownloadActivity before it calls
 * startDownloadService. requestPermission starts at once when they are held, and otherwise asks
 * the system with request code 7. The activity must pass that answer to handlePermissionResult.
 * That method starts on a full grant, calls onPermissionRejected when no rationale should be
 * shown, and calls onPermissionRefused when one should. Other codes are ignored.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

abstract class ResourcePermissionHelper {

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestPermission(final ResourceDownloadActivity target) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.startDownloadService();
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, 7);
        }
    }

    static void handlePermissionResult(final ResourceDownloadActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 7: {
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    target.startDownloadService();
                } else {
                    if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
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
