/*
 * Adds the "password" group's routes to the router's map, each keyed by the path its RouteMeta
 * also carries.
 */
package net.selravex.t3.app;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import java.util.Map;
import net.selravex.t3.ui.ForgetPasswordActivity;

/**
 * Routes of group "password": forgetting and resetting share the one reset screen.
 */
public class ARouter$$Group$$password implements IRouteGroup {
  /**
   * Puts two entries, and calling it again overwrites the same keys. Only the path and map key
   * tell the two apart.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/password/forget", RouteMeta.build(RouteType.ACTIVITY, ForgetPasswordActivity.class, "/password/forget", "password", null, -1, -2147483648));
    atlas.put("/password/reset", RouteMeta.build(RouteType.ACTIVITY, ForgetPasswordActivity.class, "/password/reset", "password", null, -1, -2147483648));
  }
}
