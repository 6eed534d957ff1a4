/*
 * REST endpoints under /eds/ops/cam for inspecting and maintaining the local caches: listing cache
 * names, metrics and keys through the near-cache manager, and evicting a whole cache or a single
 * key. Whole-cache clearing goes through the change consumer, while single-key eviction acts
 * directly on the manager's cache and does nothing when no cache has that name.
 */
package com.el.edp.cache.api.rest;

import com.el.edp.cache.support.EdpNearCacheChangeConsumer;
import com.el.edp.cache.support.EdpNearCacheManager;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "[CAM-OPS] 本地缓存观测、维护服务")
@RestController
@RequestMapping("/eds/ops/cam")
@Slf4j
@RequiredArgsConstructor
public class EdpCamNearCacheOps {

  private final EdpNearCacheManager cacheManager;

  private final EdpNearCacheChangeConsumer cacheChangeConsumer;

  @ApiOperation("缓存列表")
  @GetMapping("/caches")
  Collection<String> getCacheNames() {
    return cacheManager.getCacheNames();
  }

  @ApiOperation("指定缓存的度量信息")
  @GetMapping("/caches/{id}/metrics")
  Object getCacheMetrics(@PathVariable("id") String name) {
    return cacheManager.getCacheMetrics(name);
  }

  /**
   * The .+ pattern keeps a dotted name whole, e.g. a.b stays a.b instead of Spring cutting .b off
   * as a file extension.
   */
  @ApiOperation("清除指定的缓存")
  @DeleteMapping("/cache/{id:.+}")
  void evictCache(@PathVariable("id") String name) {
    cacheChangeConsumer.clearCache(name);
    log.info("[EDP-CAM] cache was cleared: {}", name);
  }

  @ApiOperation("指定缓存的键列表")
  @GetMapping("/caches/{id}/keys")
  Set<Object> getCacheKeys(@PathVariable("id") String name) {
    return cacheManager.getCacheKeys(name);
  }

  @ApiOperation("清除指定缓存的指定键")
  @DeleteMapping("/cache/{id}/keys/{key:.+}")
  void evictCacheKey(@PathVariable("id") String name, @PathVariable("key") String key) {
    // An unknown name gives a null cache, so the request returns without evicting or logging
    // anything.
    Optional.ofNullable(cacheManager.getCache(name)).ifPresent(cache -> {
      cache.evict(key);
      log.info("[EDP-CAM] cache/key was cleared: {}/{}", cache.getName(), key);
    });
  }

}
