/*
 * Registers the "applibrary" group by mapping that name to ARouter$$Group$$applibrary, whose own
 * loadInto supplies the group's route entries.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  /**
   * Load routes to input
   *
   * @param routes input
   */
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("applibrary", ARouter$$Group$$applibrary.class);
  }
}
