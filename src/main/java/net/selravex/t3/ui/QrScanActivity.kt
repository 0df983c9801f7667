/*
 * Shows the scan screen, keeps the camera open only while the activity is in the foreground, and
 * finishes as soon as a code is read.
 */
package net.selravex.t3.ui

import android.content.Intent
import android.os.Bundle

import net.selravex.t3.R
import net.selravex.t3.scan.QrCamera
import net.selravex.t3.scan.ScanningResultListener

/**
 * Answers RESULT_OK with the scanned text in the "result" extra; leaving without a scan cancels.
 */
class QrScanActivity : AppBaseActivity(), ScanningResultListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scan)
        supportActionBar?.title = "扫一扫"
    }

    override fun onResume() {
        super.onResume()
        QrCamera.open(this)
    }

    /**
     * The camera closes before super.onPause, the reverse of onResume, where it opens after super.
     */
    override fun onPause() {
        QrCamera.close(this)
        super.onPause()
    }

    override fun onScanned(result: String) {
        setResult(RESULT_OK, Intent().putExtra("result", result))
        finish()
    }
}
