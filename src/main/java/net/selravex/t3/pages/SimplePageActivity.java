/*
 * Activity that gets its page id through ARouter injection, then loads a page description from a
 * fixed asset path in the background. When loading ends, it sets the window title from that page,
 * or shows a toast if nothing was loaded.
 */
package net.selravex.t3.pages;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

import net.selravex.t3.base.BaseActivity;
import net.selravex.t3.base.Page;
import net.selravex.t3.logger.LogUtil;

import org.apache.commons.lang3.ObjectUtils;

public class SimplePageActivity extends BaseActivity {

    private static final String TAG = "SimplePageActivity";
    private static final String KEY_PAGE_PATH = "t3.extra.page_path";
    String pageId;
    String pagePath ="pages/title-only.json";

    Page page;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills pageId from the intent extras before it is logged below.
        ARouter.getInstance().inject(this);
        loadPageData();
        LogUtil.i(TAG, "pageId: "+ pageId);
    }

    private void loadPageData() {
        runOnBgThread(()-> {
            page = loadPage(pagePath);
        }, this::inflatePage);
    }

    private void inflatePage() {
        // False when loadPage returned null, so setTitle is never reached with a null page.
        if(! ObjectUtils.allNotNull(page)) {
            showToast("数据加载失败了");
            return;
        }
        setTitle(page.getTitle());
    }


}
