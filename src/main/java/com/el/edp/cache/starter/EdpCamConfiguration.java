/*
 * Sets up a two-level Spring cache: a cache2k near cache manager marked primary, and a Redisson
 * remote cache manager beside it. When the application properties report a scaled deployment, a
 * producer bean is built around a Redis topic propagator. The near cache manager then attaches
 * that producer as a listener, and the consumer subscribes to the same propagator, so changes
 * published by other nodes evict local entries. Without scaling, the producer method returns null,
 * the manager runs standalone and the consumer has no producer to publish through.
 */
package com.el.edp.cache.starter;

import com.el.edp.EdpAppProperties;
import com.el.edp.cache.api.rest.EdpCamNearCacheOps;
import com.el.edp.cache.support.EdpNearCacheChangeConsumer;
import com.el.edp.cache.support.EdpNearCacheChangeProducer;
import com.el.edp.cache.support.EdpNearCacheChangePropagator;
import com.el.edp.cache.support.EdpNearCacheManager;
import com.el.edp.cache.support.EdpNearCacheStatisticsProvider;
import com.el.edp.cache.support.EdpRemoteCacheManager;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;
import org.cache2k.extra.spring.SpringCache2kCacheManager;
import org.redisson.api.RedissonClient;
import org.redisson.spring.cache.RedissonCacheStatisticsProvider;
import org.redisson.spring.cache.RedissonSpringCacheManager;
import org.redisson.spring.starter.RedissonAutoConfiguration;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.actuate.cache.CacheStatisticsProvider;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * Applies only when cache2k's Spring manager is on the classpath and no CacheManager bean exists
 * yet; it runs after Redisson's auto-configuration so a RedissonClient bean can be injected.
 */
@Slf4j
@ConditionalOnClass(SpringCache2kCacheManager.class)
@ConditionalOnMissingBean(CacheManager.class)
@AutoConfigureAfter({
  RedissonAutoConfiguration.class, AopAutoConfiguration.class
})
@EnableCaching
@ComponentScan(basePackageClasses = EdpCamNearCacheOps.class)
@Configuration
public class EdpCamConfiguration {

  @Bean
  EdpNearCacheChangeProducer edpNearCacheChangeProducer(
      EdpAppProperties appProperties, RedissonClient redissonClient) {

    // Cross-node coherence is needed only when scaled; the node id goes into every change so each
    // node can recognise and skip its own messages.
    if (appProperties.isScaled()) {
      String cacheNode = appProperties.getNodeId();
      log.info("[EDP-CAM] edpNearCacheChangeProducer (node: {})", cacheNode);

      EdpNearCacheChangePropagator propagator = new EdpNearCacheChangePropagator(redissonClient);
      return new EdpNearCacheChangeProducer(cacheNode, propagator);
    }

    // A null bean result leaves the producer unavailable, and the getIfAvailable calls below then
    // return null, which selects standalone mode.
    return null;
  }

  // Marked primary, so cache annotations and any CacheManager injection resolve to the near cache
  // rather than the remote one.
  @Primary
  @Bean
  @ConditionalOnMissingBean
  EdpNearCacheManager edpNearCacheManager(
      ObjectProvider<EdpNearCacheChangeProducer> producerObjectProvider) {

    EdpNearCacheChangeProducer producer = producerObjectProvider.getIfAvailable();
    if (producer != null) {
      log.info("[EDP-CAM] edpNearCacheManager (node: {})", producer.getCacheNode());
      return new EdpNearCacheManager(producer);
    }

    log.info("[EDP-CAM] edpNearCacheManager (standalone)");
    return new EdpNearCacheManager();
  }

  // Receives the primary manager, the near cache, so inbound changes act on local entries; with no
  // producer it can only clear caches locally.
  @Bean
  EdpNearCacheChangeConsumer edpNearCacheChangeConsumer(
      CacheManager manager, ObjectProvider<EdpNearCacheChangeProducer> producerObjectProvider) {
    log.info("[EDP-CAM] edpNearCacheChangeConsumer");
    return new EdpNearCacheChangeConsumer(manager, producerObjectProvider.getIfAvailable());
  }

  @Bean
  CacheStatisticsProvider<? extends Cache> edpNearCacheStatisticsProvider() {
    log.info("[EDP-CAM] edpNearCacheStatisticsProvider");
    return new EdpNearCacheStatisticsProvider();
  }

  @Bean
  @ConditionalOnMissingBean
  EdpRemoteCacheManager edpRemoteCacheManager(RedissonClient redissonClient) throws IOException {
    // Logs the whole Redisson configuration as JSON; toJSON is why this method declares
    // IOException.
    log.info("[EDP-CAM] edpRemoteCacheManager ({})", redissonClient.getConfig().toJSON());

    return new EdpRemoteCacheManager(new RedissonSpringCacheManager(redissonClient));
  }

  // Registered alongside the near cache provider so Redis-backed caches also get statistics.
  @Bean
  CacheStatisticsProvider<? extends Cache> redissonCacheStatisticsProvider() {
    log.info("[EDP-CAM] redissonCacheStatisticsProvider");
    return new RedissonCacheStatisticsProvider();
  }

}
