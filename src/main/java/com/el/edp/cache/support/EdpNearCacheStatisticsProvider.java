/*
 * Builds actuator statistics for caches whose native cache is a cache2k InternalCache, reading its
 * put, get, miss and size counts; for any other cache it returns null.
 */
package com.el.edp.cache.support;

import org.cache2k.core.InternalCache;
import org.cache2k.core.InternalCacheInfo;
import org.springframework.boot.actuate.cache.CacheStatistics;
import org.springframework.boot.actuate.cache.CacheStatisticsProvider;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class EdpNearCacheStatisticsProvider implements CacheStatisticsProvider<Cache> {

  @Override
  public CacheStatistics getCacheStatistics(CacheManager cacheManager, Cache cache) {

    final Object nativeCache = cache.getNativeCache();
    if (nativeCache instanceof InternalCache) {

      @SuppressWarnings("unchecked")
      final InternalCache<Object, Object> internalCache = (InternalCache<Object, Object>) cache
          .getNativeCache();

      final InternalCacheInfo internalCacheInfo = internalCache.getInfo();

      return buildCacheStatistics(internalCacheInfo);
    }

    return null;
  }

  private CacheStatistics buildCacheStatistics(final InternalCacheInfo internalCacheInfo) {
    final EdpCacheStatistics statistics = new EdpCacheStatistics();

    // Stored in the extra field of EdpCacheStatistics, so it is exported as the puts metric.
    statistics.setPuts(internalCacheInfo.getPutCount());
    statistics.setSize(internalCacheInfo.getSize());

    final long count = internalCacheInfo.getGetCount();
    final long missCount = internalCacheInfo.getMissCount();
    // Hits are derived as gets minus misses; for example, 10 gets with 3 misses give 7 hits and 3
    // misses.
    statistics.setGetCacheCounts(count - missCount, missCount);

    return statistics;
  }

}
