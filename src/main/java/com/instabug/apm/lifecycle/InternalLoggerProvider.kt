/*
 * A file-private object whose invoke() operator returns the InternalLogger provided by
 * ApmServiceProvider.
 */
package com.instabug.apm.lifecycle

import com.instabug.apm.di.ApmServiceProvider
import com.instabug.apm.logger.internal.InternalLogger

private object InternalLoggerProvider {
    operator fun invoke(): InternalLogger = ApmServiceProvider.getInternalLogger()
}
