package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.adapter;

import android.content.Intent;

/**
 * A screen that takes the result of a scan started with zxing's IntentIntegrator, which the
 * activity receives.
 */
public interface ScanResultListener {
    void onScanResult(int requestCode, int resultCode, Intent data);
}
