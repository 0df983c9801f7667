/*
 * Does not start a screenshot request inline; it posts request.start to PoolProvider's ordered IO
 * queue under the key "screenshot".
 */
package com.instabug.library.screenshot.instacapture

import com.instabug.library.util.threading.PoolProvider

internal object PoolRequestExecutor : ScreenshotRequestExecutor {
    override fun execute(request: ScreenshotRequest) {
        PoolProvider.postOrderedIOTask("screenshot") {
            request.start()
        }
    }
}
