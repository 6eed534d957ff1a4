/*
 * A cache manager that can also report, for a cache name, its metrics and the set of keys it
 * currently holds.
 */
package com.el.edp.cache.support;

import java.util.Set;

import org.springframework.cache.CacheManager;

public interface EdpObservableCacheManager extends CacheManager {

  Object getCacheMetrics(String name);

  Set<Object> getCacheKeys(String name);

}
