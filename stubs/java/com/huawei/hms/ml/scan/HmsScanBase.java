/*
 * Stand-in for the HMS scan kit, which no registry serves: only the members this app reads. The
 * decoded text of a code (showResult) and the code types a scan may look for.
 */
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1 << 0;
    public static final int DATAMATRIX_SCAN_TYPE = 1 << 1;

    public String showResult;
    public int scanType;

    public HmsScanBase(String showResult, int scanType) {
        this.showResult = showResult;
        this.scanType = scanType;
    }
}
