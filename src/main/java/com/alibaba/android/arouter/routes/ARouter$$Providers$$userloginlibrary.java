package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

/**
 * Adds nothing, so the login module contributes no provider routes to the map.
 */
public class ARouter$$Providers$$userloginlibrary implements IProviderGroup {
  /**
   * Load providers map.
   *
   * @param providers The map to save routes.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
  }
}
