/*
 * Routes ARouter's log output into LogUtil so it ends up in the xlog files. Errors with a
 * throwable are flattened into one message with the stack trace text appended. Monitor messages
 * are logged at info level under the "ARouter::" tag. Monitor mode is reported as off, and the
 * showLog and showStackTrace switches are ignored.
 */
package net.selravex.t3.utils;

import android.util.Log;

import com.alibaba.android.arouter.facade.template.ILogger;

import net.selravex.t3.logger.LogUtil;

public class ARouteLoggerImpl implements ILogger {
    @Override
    public void debug(String tag, String message) {
        LogUtil.d(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        LogUtil.i(tag, message);
    }

    @Override
    public void warning(String tag, String message) {
        LogUtil.w(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        LogUtil.e(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable e) {
        // Example: message "route failed" becomes "route failed, " followed by the full stack
        // trace text.
        LogUtil.e(tag, message + ", " + Log.getStackTraceString(e));
    }

    @Override
    public void monitor(String message) {
        LogUtil.i("ARouter::", message);
    }

    @Override
    public boolean isMonitorMode() {
        return false;
    }

    @Override
    public String getDefaultTag() {
        return "ARouter::";
    }

    @Override
    public void showLog(boolean showLog) {

    }

    @Override
    public void showStackTrace(boolean showStackTrace) {

    }
}
