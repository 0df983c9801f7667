/*
 * Fills the route map the router reads with the "page" group, pairing each path with metadata that
 * names the activity class to open for it.
 */
package net.selravex.t3.app;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import java.util.Map;
import net.selravex.t3.mapp.MiniAppActivity;
import net.selravex.t3.pages.SimplePageActivity;
import net.selravex.t3.ui.AppSettingActivity;
import net.selravex.t3.ui.DevSettingsActivity;
import net.selravex.t3.ui.HomeActivity;
import net.selravex.t3.ui.LoginActivity;
import net.selravex.t3.ui.ServerConfigurationActivity;

/**
 * Routes of group "page"; no dex scan finds this class, so InitManager.initRouter adds it.
 */
public class ARouter$$Group$$page implements IRouteGroup {
  /**
   * Each call puts seven entries into atlas, and calling it again replaces the same keys rather
   * than adding more. Each key is the same string as the path inside its RouteMeta, and every
   * entry names group "page", matching the path's first segment.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/page/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/page/login", "page", null, -1, -2147483648));
    atlas.put("/page/mini-app", RouteMeta.build(RouteType.ACTIVITY, MiniAppActivity.class, "/page/mini-app", "page", null, -1, -2147483648));
    atlas.put("/page/setting", RouteMeta.build(RouteType.ACTIVITY, AppSettingActivity.class, "/page/setting", "page", null, -1, -2147483648));
    // Path casing varies between entries, such as serverConfig here and mini-app above, and a
    // lookup must use the exact key.
    atlas.put("/page/serverConfig", RouteMeta.build(RouteType.ACTIVITY, ServerConfigurationActivity.class, "/page/serverConfig", "page", null, -1, -2147483648));
    atlas.put("/page/devSetting", RouteMeta.build(RouteType.ACTIVITY, DevSettingsActivity.class, "/page/devSetting", "page", null, -1, -2147483648));
    atlas.put("/page/home", RouteMeta.build(RouteType.ACTIVITY, HomeActivity.class, "/page/home", "page", null, -1, -2147483648));
    atlas.put("/page/simple", RouteMeta.build(RouteType.ACTIVITY, SimplePageActivity.class, "/page/simple", "page", null, -1, -2147483648));
  }
}
