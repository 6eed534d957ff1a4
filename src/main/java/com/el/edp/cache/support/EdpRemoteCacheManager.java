/*
 * Wraps Redisson's Spring cache manager. Cache lookups and cache names pass straight through to
 * it, and this class adds statistics and key listing on top. Key listing casts each cache's native
 * cache to a Redisson map and returns that map's key set.
 */
package com.el.edp.cache.support;

import java.util.Collection;
import java.util.Set;

import org.redisson.api.RMap;
import org.redisson.spring.cache.RedissonCache;
import org.redisson.spring.cache.RedissonCacheStatisticsProvider;
import org.redisson.spring.cache.RedissonSpringCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;

public class EdpRemoteCacheManager implements EdpObservableCacheManager {

  private static final Logger log = LoggerFactory.getLogger(EdpRemoteCacheManager.class);

  private final RedissonSpringCacheManager delegate;

  @Override
  public Object getCacheMetrics(String name) {
    // The cast assumes the delegate hands back RedissonCache instances, whose statistics the
    // static provider method reads.
    return RedissonCacheStatisticsProvider.getCacheStatistics((RedissonCache) getCache(name));
  }

  @Override
  public Set<Object> getCacheKeys(String name) {
    return getNativeCache(name).keySet();
  }

  @SuppressWarnings("unchecked")
  private RMap<Object, Object> getNativeCache(String name) {
    return (RMap<Object, Object>) getCache(name).getNativeCache();
  }

  @Override
  public Cache getCache(String name) {
    // Whether an unknown name creates a new cache is left to the delegate.
    return this.delegate.getCache(name);
  }

  public Collection<String> getCacheNames() {
    return this.delegate.getCacheNames();
  }

  public EdpRemoteCacheManager(final RedissonSpringCacheManager delegate) {
    this.delegate = delegate;
  }

}
