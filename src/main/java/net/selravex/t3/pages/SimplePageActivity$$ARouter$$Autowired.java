/*
 * Fills SimplePageActivity's fields from its launch intent when ARouter injects it. pageId takes
 * the "t3.page.id" extra, and keeps its current value when the intent has no extras or lacks that
 * key.
 */
package net.selravex.t3.pages;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SimplePageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SimplePageActivity substitute = (SimplePageActivity)target;
    substitute.pageId = substitute.getIntent().getExtras() == null ? substitute.pageId : substitute.getIntent().getExtras().getString("t3.page.id", substitute.pageId);

  }
}
