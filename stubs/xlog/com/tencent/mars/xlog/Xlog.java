// Stand-in for Tencent Mars xlog's Xlog appender: writes plain-text lines into one file per day,
// <nameprefix>_<yyyyMMdd>.xlog, in the directory given to open (no native library, no mmap cache, no encryption).
package com.tencent.mars.xlog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    public static final int AppednerModeSync = 1;
    private static final String LEVELS = "VDIWEF";

    private static int level;
    private static boolean syncMode;
    private static boolean consoleOpen;
    private static File logDir;
    private static String prefix;
    private static File file;
    private static Writer writer;

    /**
     * Starts appending lines of at least the given level to logDir. In async mode lines are buffered until a
     * flush; in sync mode each line is written at once. isLoadLib, cacheDir and pubKey have nothing to do here.
     */
    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                                         String nameprefix, String pubKey) {
        close();
        Xlog.level = level;
        Xlog.syncMode = mode == AppednerModeSync;
        Xlog.logDir = new File(logDir);
        Xlog.prefix = nameprefix;
        Xlog.logDir.mkdirs();
    }

    private static void close() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
            android.util.Log.e("Xlog", "close failed", e);
        }
        writer = null;
        file = null;
    }

    @Override
    public void log(int level, String tag, String msg) {
        synchronized (Xlog.class) {
            if (consoleOpen) android.util.Log.println(Log.PRIORITIES[level], tag, msg);
            if (logDir == null || level < Xlog.level) return;
            Date now = new Date();
            String line = "[" + LEVELS.charAt(level) + "][" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + "][" + android.os.Process.myPid() + ", " + Thread.currentThread().getId() + "][" + tag + "] " + msg + "\n";
            File target = new File(logDir, prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog");
            try {
                if (!target.equals(file)) {
                    close();
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target, true), StandardCharsets.UTF_8));
                    file = target;
                }
                writer.write(line);
                if (syncMode) writer.flush();
            } catch (IOException e) {
                android.util.Log.e("Xlog", "write failed: " + target, e);
            }
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (Xlog.class) {
            if (writer == null) return;
            try {
                writer.flush();
            } catch (IOException e) {
                android.util.Log.e("Xlog", "flush failed", e);
            }
        }
    }

    @Override
    public void setConsoleLogOpen(boolean isOpen) {
        synchronized (Xlog.class) {
            consoleOpen = isOpen;
        }
    }
}
