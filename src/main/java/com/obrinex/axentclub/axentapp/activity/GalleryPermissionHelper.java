/*
 * Gets both external-storage permissions for a GalleryExpandActivity before it calls saveImage.
 * requestPermission saves at once when they are already held, and otherwise asks the system with
 * request code 1. The activity must pass that result to handlePermissionResult. A full grant saves
 * the image, a denial with no rationale to show calls showPermissionRationale, and a denial with
 * one calls showPermissionDenied. Other codes do nothing.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

abstract class GalleryPermissionHelper {

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestPermission(final GalleryExpandActivity target) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.saveImage();
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, 1);
        }
    }

    static void handlePermissionResult(final GalleryExpandActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {

                    target.saveImage();

                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.showPermissionRationale();
                } else {
                    target.showPermissionDenied();
                }
                break;
            }
            default:
                break;
        }
    }
}
