/*
 * Stand-in for the HMS scan kit, which no registry serves: only the members this app calls. The
 * camera and decoder are not rebuilt: startScan opens ScanKitActivity for a result, and whoever
 * stands for the scanner (a run, a test) answers that request with RESULT_OK and an Intent holding
 * an HmsScan under RESULT, which the caller reads in onActivityResult.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    public static final String RESULT = "SCAN_RESULT";
    public static final String EXTRA_SCAN_TYPES = "SCAN_TYPES";

    private ScanUtil() {
    }

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class);
        if (options != null) {
            intent.putExtra(EXTRA_SCAN_TYPES, options.scanTypes);
        }
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }
}
