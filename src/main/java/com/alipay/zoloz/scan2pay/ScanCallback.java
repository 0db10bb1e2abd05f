package com.alipay.zoloz.scan2pay;

/**
 * Receives what the scan service reports: onEvent("0", "") once connected, error codes, and scanned codes.
 */
public interface ScanCallback {
    void onEvent(String code, String msg);

    /**
     * Called for each scanned code, with extInfo passed as a plain string.
     */
    void onResult(String qrCode, String extInfo);
}
