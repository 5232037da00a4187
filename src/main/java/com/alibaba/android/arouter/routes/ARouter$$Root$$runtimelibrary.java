/*
 * Maps the group name "runtimelibrary" to ARouter$$Group$$runtimelibrary, whose loadInto adds that
 * group's route entries when it is called.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$runtimelibrary implements IRouteRoot {
  /**
   * Load routes to input
   *
   * @param routes input
   */
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("runtimelibrary", ARouter$$Group$$runtimelibrary.class);
  }
}
