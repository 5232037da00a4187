package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

/**
 * Leaves the map unchanged; this module registers no provider routes at all.
 */
public class ARouter$$Providers$$questionlibrary implements IProviderGroup {
  /**
   * Load providers map.
   *
   * @param providers The map to save routes.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
  }
}
