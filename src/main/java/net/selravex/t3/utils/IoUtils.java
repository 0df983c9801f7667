package net.selravex.t3.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import net.selravex.exceptions.ExceptionHandler;
import net.selravex.t3.logger.LogUtil;

import org.apache.commons.io.IOUtils;

/**
 * Copies JSON assets and the "pages" and "images" asset folders into app-specific external
 * storage.
 */
public class IoUtils {
    private static final String TAG = "IoUtils";
    private static final List<String> RES_FOLDERS = Arrays.asList(
            "pages",
            "images"
    );

    /**
     * Always closes both streams, even when copying fails; IO errors go to ExceptionHandler and
     * are not rethrown.
     */
    public static void copy(InputStream fin, OutputStream fos) {
        try {
            IOUtils.copy(fin, fos);
        } catch (IOException e) {
            ExceptionHandler.handleException("io copy", e);
        } finally {
            IOUtils.closeQuietly(fin, fos);
        }
    }

    /**
     * Copies from the asset root; folder names only the external destination directory.
     */
    public static void copyAssetToProduct(Context ctx, String folder) throws IOException {
        copyAssetToProduct(ctx.getAssets(), "", ctx.getExternalFilesDir(folder));
    }

    private static void copyAssetToProduct(AssetManager assetManager, String path, File dstDir) throws IOException {
        final String[] files = assetManager.list(path);
        // At the root only names ending in ".json" or listed in RES_FOLDERS are copied; inside
        // those folders every file is (a file lists no children).
        for (String name: files) {
            if (name.endsWith(".json") || !TextUtils.isEmpty(path) && assetManager.list(path + "/" + name).length == 0) {
                LogUtil.i(TAG, "copy: " + name);
                // Asset paths are relative, so root-level entries must not get a leading slash.
                // Some asset managers (Robolectric's) list nested paths at the root: their folder is made.
                new File(dstDir, name).getParentFile().mkdirs();
                // The asset stream is closed here too when the output file can't be opened.
                try (InputStream in = assetManager.open(TextUtils.isEmpty(path)? name : path+"/"+ name)) {
                    copy(in, new FileOutputStream(new File(dstDir, name)));
                }
            } else if (RES_FOLDERS.contains(name)) {
                final String folderPath = TextUtils.isEmpty(path)? name:path + "/" + name;
                final File destFile = new File(dstDir, name);
                // mkdirs returns false when the directory already exists, so the warning also
                // appears on repeated copies and copying goes on.
                if (!destFile.mkdirs()) {
                    LogUtil.w(TAG, "create file failed: " + destFile);
                }
                copyAssetToProduct(assetManager, folderPath, destFile);
            }
        }
    }
}
