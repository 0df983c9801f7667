/*
 * Sets up Mars xlog as the app's log sink, forwards the level methods to it and collects the
 * written files. init has to run in a process before it logs. It loads the native library,
 * installs an Xlog implementation and opens the appender in a folder named after the current
 * process. That folder sits under the app's external files dir, or its internal one when external
 * storage is unavailable. sync flushes buffered entries, and logFiles gathers files from all the
 * per-process folders under that same root.
 */
package net.selravex.t3.logger;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class LogUtil {
    /**
     * Separates the package from the suffix in names of processes declared with a colon, e.g.
     * "com.app:push".
     */
    private static final String REMOTE_PROCESS_SEP = ":";
    /**
     * Folder used when the process name can't be read.
     */
    private static final String DEFAULT_LOG_PATH = "os-xlog";
    /**
     * Folder of the main process and prefix of every other process's folder; logFiles matches on
     * this prefix.
     */
    private static final String MAIN_LOG_PATH = "ox-xlog";

    /**
     * Sets up state for the calling process only, so each process that logs must call this itself.
     */
    public static void init(Application ctx, boolean consoleLogOpen) {
        // Android平台下方式
        System.loadLibrary("marsxlog");
        File dir = logRootDir(ctx);

        // Example: process "com.app:push" gives <root>/ox-xlog_push, the main process gives
        // <root>/ox-xlog, and an unreadable name gives <root>/os-xlog.
        String defaultLogPath = new File(dir, getLogPathForProcessName(ctx.getPackageName(), getProcessName())).getPath();

        // Every LogUtil level method reaches xlog through this implementation.
        Log.setLogImp(new Xlog());

        Log.setConsoleLogOpen(consoleLogOpen);
        // Cache dir is the log path plus "_tmp"; logFiles skips names ending in "_tmp" so only the
        // final log directories are listed.
        Xlog.open(false, 0, 0, defaultLogPath + "_tmp", defaultLogPath, "os", null);
    }

    /**
     * Blocks until buffered log entries are written; call before reading files from logFiles.
     */
    public static void sync() {
        Log.appenderFlushSync(true);
    }


    /**
     * Returns files inside every directory starting with "ox-xlog" and inside "os-xlog", where a
     * process whose name can't be read writes, so logs of all processes are collected. A root that
     * cannot be read gives an empty list.
     */
    public static List<File> logFiles(Context ctx) {
        final File[] files = logRootDir(ctx).listFiles(file -> {
            final String name = file.getName();
            // Matches ox-xlog, every ox-xlog_<suffix> folder and os-xlog.
            return (name.startsWith(MAIN_LOG_PATH) || name.equals(DEFAULT_LOG_PATH)) && !name.endsWith("_tmp");
        });
        final List<File> res = new ArrayList<>();
        if (files == null) {
            return res;
        }
        for (File file : files) {
            final File[] childs = file.listFiles();
            // allNotNull is false for a null array, so an entry that can't be listed as a
            // directory is skipped; only one level is read, so any subfolder is added as a File
            // rather than expanded.
            if (ObjectUtils.allNotNull((Object[]) childs)) {
                res.addAll(Arrays.asList(childs));
            }
        }
        return res;
    }

    /**
     * Shared by init and logFiles so both resolve the same root; getExternalFilesDir returns null
     * when shared storage isn't available.
     */
    private static File logRootDir(Context ctx) {
        File dir = ctx.getExternalFilesDir(null);
        if (dir==null) {
            dir = ctx.getFilesDir();
        }
        return dir;
    }


    public static void f(String tag, String msg) {
        Log.f(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * These overloads hand msg and args to Log unchanged, leaving any formatting to Log.
     */
    public static void f(String tag, String msg, Object... args) {
        Log.f(tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, msg, args);
    }

    public static void v(String tag, String msg, Object... args) {
        Log.v(tag, msg, args);
    }

    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        Log.printErrStackTrace(tag, tr, format, args);
    }


    /**
     * Empty or null gives DEFAULT_LOG_PATH, the package name itself gives MAIN_LOG_PATH, and any
     * other name gets MAIN_LOG_PATH plus "_" and a suffix.
     */
    private static String getLogPathForProcessName(String packageName, String processName) {
        if (TextUtils.isEmpty(processName)) {
            return DEFAULT_LOG_PATH;
        } else {
            if (processName.contains(REMOTE_PROCESS_SEP)) {
                // Keeps the text after the first colon: "com.app:push" gives "ox-xlog_push", and
                // "a:b:c" gives "ox-xlog_b:c".
                return String.format("%s_%s", MAIN_LOG_PATH, processName.substring(processName.indexOf(REMOTE_PROCESS_SEP)+1));
            } else if (packageName.equals(processName)) {
                return MAIN_LOG_PATH;
            } else {
                // A name with no colon that differs from the package, e.g. "worker", gives
                // "ox-xlog_worker".
                return String.format("%s_%s", MAIN_LOG_PATH, processName);
            }
        }
    }


    /**
     * Returns null on any exception, which init turns into the default folder.
     */
    private static String getProcessName() {
        BufferedReader cmdlineReader = null;
        try {
            // ISO-8859-1 maps each byte to exactly one char, so the byte-wise NUL check below
            // works.
            cmdlineReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), StandardCharsets.ISO_8859_1));
            StringBuilder processName = new StringBuilder();
            int c;
            // cmdline holds NUL-separated arguments; reading stops at the first NUL (0) or at end
            // of stream (-1), so only the process name is kept.
            while ((c = cmdlineReader.read()) > 0) {
                processName.append((char) c);
            }
            return processName.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
