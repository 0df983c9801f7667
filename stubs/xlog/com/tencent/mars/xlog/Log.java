// Stand-in for Tencent Mars xlog's Log facade: formats each line and hands it to the installed LogImp (logcat until one is set).
package com.tencent.mars.xlog;

public class Log {
    public static final int LEVEL_VERBOSE = 0, LEVEL_DEBUG = 1, LEVEL_INFO = 2, LEVEL_WARNING = 3, LEVEL_ERROR = 4, LEVEL_FATAL = 5;
    static final int[] PRIORITIES = {android.util.Log.VERBOSE, android.util.Log.DEBUG, android.util.Log.INFO,
            android.util.Log.WARN, android.util.Log.ERROR, android.util.Log.ASSERT};

    public interface LogImp {
        void log(int level, String tag, String msg);

        void appenderFlush(boolean isSync);

        void setConsoleLogOpen(boolean isOpen);
    }

    private static volatile LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        if (logImp != null) logImp.setConsoleLogOpen(isOpen);
    }

    /** Writes out the buffered lines. */
    public static void appenderFlushSync(boolean isSync) {
        if (logImp != null) logImp.appenderFlush(isSync);
    }

    public static void f(String tag, String format, Object... args) {
        write(LEVEL_FATAL, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        write(LEVEL_ERROR, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        write(LEVEL_WARNING, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        write(LEVEL_INFO, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        write(LEVEL_DEBUG, tag, format, args);
    }

    public static void v(String tag, String format, Object... args) {
        write(LEVEL_VERBOSE, tag, format, args);
    }

    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        write(LEVEL_ERROR, tag, message(format, args) + "  " + android.util.Log.getStackTraceString(tr), null);
    }

    private static String message(String format, Object[] args) {
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }

    private static void write(int level, String tag, String format, Object[] args) {
        String msg = message(format, args);
        LogImp imp = logImp;
        if (imp != null) imp.log(level, tag, msg);
        else android.util.Log.println(PRIORITIES[level], tag, msg);
    }
}
