/*
 * Receives view events and only logs the event name and value at debug level, ignoring the view
 * passed in.
 */
package net.selravex.t3.mapp

import com.flipkart.android.proteus.ProteusView
import com.flipkart.android.proteus.value.Value
import net.selravex.t3.logger.LogUtil

private const val LOG_TAG = "V8Context"
class V8Context {

    fun onEvent(event: String?, value: Value?, view: ProteusView?) {
        LogUtil.d(LOG_TAG, "#onEvent event:$event, value: $value")
    }
}
