/*
 * Maps "userlibrary" to ARouter$$Group$$userlibrary, whose loadInto puts that group's seventeen
 * activity routes, all under "/userlibrary/" paths.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$userlibrary implements IRouteRoot {
  /**
   * Load routes to input
   *
   * @param routes input
   */
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("userlibrary", ARouter$$Group$$userlibrary.class);
  }
}
