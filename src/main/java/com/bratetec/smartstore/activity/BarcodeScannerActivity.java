/*
 * Full-screen barcode scanner built on zxing-android-embedded. start launches the scan from a
 * support fragment through IntentIntegrator and names this class as the capture activity, so the
 * result goes back to that fragment. onCreate builds a CaptureManager from the launching intent
 * and any saved state, then starts decoding. Each lifecycle callback is forwarded to the manager,
 * so the camera opens, pauses and is released along with the activity.
 */
package com.bratetec.smartstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratetec.smartstore.R;
import com.bratetec.smartstore.base.BaseActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class BarcodeScannerActivity extends BaseActivity {
    private DecoratedBarcodeView barcodeView;

    private CaptureManager capture;

    /**
     * An empty prompt shows no hint text, and unlocked orientation lets the scanner rotate with
     * the device.
     */
    public static void start (Fragment fragment) {
        IntentIntegrator.forSupportFragment(fragment)
                .setPrompt("")
                .setOrientationLocked(false)
                .setCaptureActivity(BarcodeScannerActivity.class)
                .initiateScan();
    }

    @Override
    public void initData() {
        mToolbar.setTitle("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_barcode_scanner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        mToolbar.navigationButton.setBackgroundResource(R.drawable.arrow_white);

        capture = new CaptureManager(this, barcodeView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }
}
