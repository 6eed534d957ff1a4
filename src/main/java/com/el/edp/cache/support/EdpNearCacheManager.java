package com.el.edp.cache.support;

import com.el.edp.util.EdpStreamUtil;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.cache2k.Cache2kBuilder;
import org.cache2k.core.InternalCache;
import org.cache2k.extra.spring.SpringCache2kCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.cache.Cache;

/**
 * Creates caches on demand with one default cache2k setup; when clustered, every cache reports its
 * changes to the producer.
 */
public class EdpNearCacheManager implements EdpObservableCacheManager, DisposableBean {

  private static final Logger log = LoggerFactory.getLogger(EdpNearCacheManager.class);

  @FunctionalInterface
  interface Cache2kSetup
      extends Function<Cache2kBuilder<Object, Object>, Cache2kBuilder<Object, Object>> {
  }

  private static final AtomicInteger MANAGERS = new AtomicInteger();

  private static SpringCache2kCacheManager buildDelegate(Cache2kSetup defaultSetup) {
    // A cache2k manager of its own: the JVM-wide default one would be shared by every application
    // context in the JVM, and closing it in one would close it for all.
    final SpringCache2kCacheManager cacheManager =
        new SpringCache2kCacheManager("edp-near-" + MANAGERS.incrementAndGet());
    // Key and value types are fixed to Object so any Spring cache key and value fit, null included
    // (a @Cacheable method may answer null).
    cacheManager.defaultSetup(b -> defaultSetup.apply(
        b.keyType(Object.class).valueType(Object.class).permitNullValues(true)));
    return cacheManager;
  }

  private final SpringCache2kCacheManager delegate;

  public EdpNearCacheManager() {
    this.delegate = buildDelegate(b -> b);
  }

  public EdpNearCacheManager(EdpNearCacheChangeProducer producer) {
    // Async listener, so publishing does not block cache writes.
    this.delegate = buildDelegate(b -> b.addAsyncListener(producer));
  }

  @Override
  public void destroy() throws Exception {
    // Closing the native manager releases every cache it created.
    this.delegate.getNativeCacheManager().close();
  }

  @Override
  public synchronized Cache getCache(String name) {
    // Never returns null: an unknown name creates a cache with the default setup; synchronized,
    // so two threads asking for the same new name don't both create it.
    return this.hasCache(name) ? this.delegate.getCache(name) : this.createCacheWithDefaultSetup(
        name);
  }

  private boolean hasCache(String name) {
    return this.delegate.getNativeCacheManager().getCache(name) != null;
  }

  private Cache createCacheWithDefaultSetup(String name) {
    return this.delegate.addCaches(b -> b.name(name)).getCache(name);
  }

  public Collection<String> getCacheNames() {
    return delegate.getCacheNames();
  }

  @Override
  public Object getCacheMetrics(String name) {
    // Calling this for a name that doesn't exist yet creates that cache.
    return getNativeCache(name).getInfo();
  }

  @Override
  public Set<Object> getCacheKeys(String name) {
    return EdpStreamUtil.<Object>toStream(getNativeCache(name).keys())
        .collect(Collectors.toSet());
  }

  @SuppressWarnings("unchecked")
  private InternalCache<Object, Object> getNativeCache(String name) {
    return (InternalCache<Object, Object>) getCache(name).getNativeCache();
  }

}
