/*
 * Stand-in for the HMS scan kit's scanner screen, which no registry serves. No camera is opened:
 * the screen ends at once as a cancelled scan. A run answers ScanUtil.startScan's request itself.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.os.Bundle;

public class ScanKitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
