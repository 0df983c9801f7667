/*
 * Base activity that makes the action bar's home arrow act as back navigation. It also adds
 * helpers for toasts, one shared background thread, JSON page loading and a loading indicator.
 * showLoading relies on the main handler created in onCreate, so it must only be called after
 * onCreate has run.
 */
package net.selravex.t3.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.niu.box.loading.LoadingHandler;

import java.io.File;
import java.io.FileReader;

import net.selravex.exceptions.ExceptionHandler;
import net.selravex.t3.app.Environment;
import net.selravex.t3.utils.IoUtils;
import net.selravex.t3.utils.JsonUtil;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate and null before that, so nothing that posts to it may run earlier.
     */
    protected Handler mainHandler;

    /**
     * Kept as a single instance so that removeCallbacks in showLoading can find and cancel the
     * pending forced hide.
     */
    private Runnable hideLoadingTask = this::hideLoading;

    /**
     * Delay in milliseconds before showLoading forces the indicator to hide.
     */
    protected int FORCE_LOADING_HIDE_INTERVAL = 10000; //10秒

    protected static Handler sBgHandler;

    static {
        // One thread is shared by all instances and started when the class loads. Tasks posted to
        // sBgHandler run one at a time, in the order they were posted.
        var handlerThread = new HandlerThread("t3-bg", 10);
        handlerThread.start();
        sBgHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainHandler = new Handler(getMainLooper());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //UI操作在UI线程    
    protected void showToast(String msg) {
        // Off the main thread, the call reposts itself through runOnUiThread, where it then takes
        // this branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                    .show();
        } else {
            runOnUiThread(() -> showToast(msg));
        }
    }


    public void runOnBgThread(Runnable r) {
        sBgHandler.post(r);
    }

    public void runOnBgThread(Runnable r, Runnable finallyExecute) {
        sBgHandler.post(() -> {
            // finallyExecute is handed to the UI thread only after r returns; if r throws, it is
            // never run.
            r.run();
            runOnUiThread(finallyExecute);
        });
    }

    protected Page loadPage(String pageName) {
        var filesDir = getExternalFilesDir(Environment.getProductId());
        try {
            // Assets are copied into the product folder on every call, before the page file is
            // read from it.
            IoUtils.copyAssetToProduct(this, Environment.getProductId());
            return JsonUtil.from(new FileReader(new File(filesDir, pageName)), Page.class);
        } catch (Exception e) {
            // Any copy, read or parse failure is reported here and the method then returns null,
            // so callers must check for null.
            ExceptionHandler.handleException("load page: " + pageName, e);
        }
        return null;
    }

    public void showLoading() {
        LoadingHandler.INSTANCE.showLoading(this);
        // Schedules a forced hide so the indicator cannot stay up past the interval; an earlier
        // scheduled hide is replaced, so it can't end this indicator early.
        mainHandler.removeCallbacks(hideLoadingTask);
        mainHandler.postDelayed(hideLoadingTask, FORCE_LOADING_HIDE_INTERVAL);
    }

    public void hideLoading() {
        LoadingHandler.INSTANCE.hideLoading(this);
    }
}
