/*
 * Gets both external-storage permissions for a DownloadManagerActivity before it calls loadFiles.
 * requestPermission loads at once when the permissions are already held, and otherwise asks the
 * system with request code 0. The activity must pass that result to handlePermissionResult. It
 * loads on a full grant. On a denial it calls onLocationPermissionRequired when no rationale
 * should be shown and onLocationSettingsRequired when one should. Other request codes are ignored.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

abstract class DownloadPermissionHelper {
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestPermission(final DownloadManagerActivity target) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.loadFiles();
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, 0);
        }
    }

    static void handlePermissionResult(final DownloadManagerActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {

                    target.loadFiles();

                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.onLocationPermissionRequired();
                } else {
                    target.onLocationSettingsRequired();
                }
                break;
            }
            default:
                break;
        }
    }
}
