package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

/**
 * Empty body: the runtime module adds no entries to the providers map.
 */
public class ARouter$$Providers$$runtimelibrary implements IProviderGroup {
  /**
   * Load providers map.
   *
   * @param providers The map to save routes.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
  }
}
