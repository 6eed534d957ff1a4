/*
 * Builds Spring Boot actuator cache statistics for a Redisson cache from its put, hit and miss
 * counters and the size of its native map.
 */
package org.redisson.spring.cache;

import com.el.edp.cache.support.EdpCacheStatistics;

import org.springframework.boot.actuate.cache.CacheStatistics;
import org.springframework.boot.actuate.cache.CacheStatisticsProvider;
import org.springframework.cache.CacheManager;

public class RedissonCacheStatisticsProvider implements CacheStatisticsProvider<RedissonCache> {

    @Override
    public CacheStatistics getCacheStatistics(CacheManager cacheManager, RedissonCache cache) {
        return getCacheStatistics(cache);
    }

    public static CacheStatistics getCacheStatistics(RedissonCache cache) {

        EdpCacheStatistics statistics = new EdpCacheStatistics();

        statistics.setPuts(cache.getCachePuts());
        // size() returns an int, which is widened to long for the statistics setter.
        statistics.setSize((long) cache.getNativeCache().size()); // int -> long
        // Hits and misses are passed together, hits first.
        statistics.setGetCacheCounts(cache.getCacheHits(), cache.getCacheMisses());

        return statistics;
    }

}
