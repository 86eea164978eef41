/*
 * A barcode capture screen that reuses the scanning library's capture activity and adds no
 * behaviour of its own.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanActivity extends CaptureActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
