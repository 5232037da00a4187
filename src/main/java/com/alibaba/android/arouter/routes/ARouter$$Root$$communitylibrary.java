/*
 * Maps the group name "communitylibrary" to the class holding that group's routes. The class
 * itself is stored rather than an instance, so nothing is built here.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$communitylibrary implements IRouteRoot {
  /**
   * Load routes to input
   *
   * @param routes input
   */
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("communitylibrary", ARouter$$Group$$communitylibrary.class);
  }
}
