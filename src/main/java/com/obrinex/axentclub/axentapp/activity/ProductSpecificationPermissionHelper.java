/*
 * Gets both external-storage permissions before a ProductSpecificationDownloadActivity starts a
 * download for a given link. With the permissions held, requestPermission calls
 * startDownloadService at once. Otherwise it keeps the link in a static pending request and asks
 * the system under code 5. The activity passes the answer to handlePermissionResult, which replays
 * the pending download on a full grant. On a refusal it calls onPermissionDenied when a rationale
 * should be shown, or onPermissionPermanentlyDenied when not. It clears the pending request in
 * every case.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import com.obrinex.axentclub.axentapp.bean.Product3DInfoBean;

import java.lang.ref.WeakReference;

abstract class ProductSpecificationPermissionHelper {

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // download to resume once the permission has been granted
    private static GrantableRequest pendingCallback;


    static void requestPermission(final ProductSpecificationDownloadActivity target, Product3DInfoBean.LinkInfosBean linkInfosBean) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.startDownloadService(linkInfosBean);
        } else {
            // Calling again before the answer overwrites this, so only the most recent link is
            // started on grant.
            pendingCallback = new PendingSpecificationDownload(target, linkInfosBean);
            ActivityCompat.requestPermissions(target, storagePermissions, 5);
        }
    }

    static void handlePermissionResult(final ProductSpecificationDownloadActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 5: {
                // True only when every entry of grantResults is granted; granting one permission
                // of the two counts as a refusal.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback != null) {
                        pendingCallback.grant();
                    }
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.onPermissionDenied();
                } else {
                    target.onPermissionPermanentlyDenied();
                }
                // Dropped after any answer for code 5, so a stale link is never downloaded by a
                // later grant.
                pendingCallback = null;
                break;
            }
            default:
                break;
        }
    }

    private static final class PendingSpecificationDownload implements GrantableRequest {

        /**
         * A weak reference keeps the static field from holding a destroyed activity in memory; if
         * the activity has been collected, grant returns without starting anything.
         */
        private final WeakReference activityRef;
        private final Product3DInfoBean.LinkInfosBean linkInfo;

        @Override
        public void grant() {

            ProductSpecificationDownloadActivity activity = (ProductSpecificationDownloadActivity) activityRef.get();

            if (activity == null) {
                return;
            }

            activity.startDownloadService(linkInfo);
        }

        private PendingSpecificationDownload(ProductSpecificationDownloadActivity activity, Product3DInfoBean.LinkInfosBean linkInfosBean) {
            activityRef = new WeakReference(activity);
            linkInfo = linkInfosBean;
        }

        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }
    }
}
