/*
 * Runs saveCurrentPicture on a PicExpandActivity at once if the permissions are held, and
 * otherwise asks the system under request code 3. The activity forwards the answer to
 * handlePermissionResult. On denial that method calls onStorageDenied if a rationale should be
 * shown, or onStorageDeniedForever if not.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

/**
 * Asks for both storage permissions before calling saveCurrentPicture.
 */
abstract class PicPermissionHelper {
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQ_CODE_PERMISSIONS_ID = 3;


    static void requestPermission(final PicExpandActivity target) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.saveCurrentPicture();
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, REQ_CODE_PERMISSIONS_ID);
        }
    }

    static void handlePermissionResult(final PicExpandActivity target, int requestCode, int[] grantResults) {
        // Results carrying any other request code are ignored.
        if (requestCode == REQ_CODE_PERMISSIONS_ID) {
            // verifyPermissions is true only when every entry of grantResults is granted, so
            // granting just one of the two permissions still counts as a denial.
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                target.saveCurrentPicture();
            } else {
                if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.onStorageDenied();
                } else {
                    target.onStorageDeniedForever();
                }
            }
        }
    }
}
