/*
 * Registers "questionlibrary" by mapping that group name to ARouter$$Group$$questionlibrary, the
 * IRouteGroup class that loads the group's routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$questionlibrary implements IRouteRoot {
  /**
   * Load routes to input
   *
   * @param routes input
   */
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("questionlibrary", ARouter$$Group$$questionlibrary.class);
  }
}
