package net.selravex.t3.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.greenrobot.eventbus.EventBus

/**
 * android digital scanner wedge broadcast receiver implementation
 *
 * The [dataKey] param is in string format, and represents the name of the data tag
 * within the received intent -> intent.getStringExtra(dataKey) which contains the scanned code
 */
class ScannerBroadcastReceiver(
    private val dataKey: String
) : BroadcastReceiver() {


    /**
     * Both parameters are nullable, so a null intent is ignored instead of throwing; context is
     * never used.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val inputData = intent?.getStringExtra(dataKey)
        // Intents without the extra, or with a non-string value under it, post nothing, so
        // subscribers never see null.
        if (inputData != null) EventBus.getDefault().post(ScannerInputEvent(inputData))
    }
}
