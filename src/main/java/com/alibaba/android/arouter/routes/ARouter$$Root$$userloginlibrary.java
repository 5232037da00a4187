/*
 * Maps "userloginlibrary" to ARouter$$Group$$userloginlibrary, the class whose loadInto adds the
 * login and phone login routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$userloginlibrary implements IRouteRoot {
  /**
   * Load routes to input
   *
   * @param routes input
   */
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("userloginlibrary", ARouter$$Group$$userloginlibrary.class);
  }
}
