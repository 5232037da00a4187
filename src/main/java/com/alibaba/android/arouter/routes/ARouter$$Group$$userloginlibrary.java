/*
 * Adds the two "userloginlibrary" routes, for LoginActivity and PhoneLoginActivity, to the map
 * given to loadInto. Each is keyed by its path and built without a parameter map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.belvibex.userloginlibrary.ui.LoginActivity;
import com.belvibex.userloginlibrary.ui.PhoneLoginActivity;

import java.util.Map;

public class ARouter$$Group$$userloginlibrary implements IRouteGroup {
  /**
   * Loads this group's routes into the given map.
   *
   * @param atlas The data repo.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group string and the key prefix both match the name under which the userloginlibrary
    // root class registers this group.
    atlas.put("/userloginlibrary/loginactivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/userloginlibrary/loginactivity", "userloginlibrary", null, -1, Integer.MIN_VALUE));
    atlas.put("/userloginlibrary/phoneloginactivity", RouteMeta.build(RouteType.ACTIVITY, PhoneLoginActivity.class, "/userloginlibrary/phoneloginactivity", "userloginlibrary", null, -1, Integer.MIN_VALUE));
  }
}
