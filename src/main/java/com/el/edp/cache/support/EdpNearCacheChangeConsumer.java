/*
 * Applies cache invalidations in both directions. clearCache empties a local cache and announces
 * the clear through the propagator. onMessage takes changes published on the topic and evicts the
 * matching key, or clears the whole cache, on this node.
 */
package com.el.edp.cache.support;

import java.util.Optional;

import org.redisson.api.listener.MessageListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class EdpNearCacheChangeConsumer implements MessageListener<EdpNearCacheChange> {

  private static final Logger log = LoggerFactory.getLogger(EdpNearCacheChangeConsumer.class);

  private final CacheManager manager;
  private final EdpNearCacheChangeProducer producer;

  public EdpNearCacheChangeConsumer(CacheManager manager, EdpNearCacheChangeProducer producer) {
    this.manager = manager;
    this.producer = producer;
    // Subscribes to the topic only when a producer exists; in standalone mode no messages arrive,
    // so onMessage is never called.
    if (producer != null) {
      producer.getPropagator().registerCacheChangeConsumer(this);
    }
  }

  public final void clearCache(final String cacheName) {
    Optional.ofNullable(this.manager.getCache(cacheName)).ifPresent(Cache::clear);
    // Announces a change with a node and name but no key, which receivers treat as a full clear.
    if (this.producer != null) {
      this.producer.getPropagator().propagate(EdpNearCacheChange.of(
          this.producer.getCacheNode(), cacheName));
    }
  }

  @Override
  public void onMessage(CharSequence channel, EdpNearCacheChange change) {
    // producer is non-null here, because only an instance built with a producer is registered as a
    // topic listener.
    String cacheNode = this.producer.getCacheNode();
    // Skips changes without a cache name, and this node's own publications, which come back to it
    // over the same topic.
    if (change.getName() != null && !cacheNode.equals(change.getNode())) {
      log.trace("[EDP-NCS] INBOUND cache change: {}", change);

      EdpNearCacheChangePropagator propagator = this.producer.getPropagator();
      Optional.ofNullable(this.manager.getCache(change.getName())).ifPresent(cache -> {

        if (change.getKey() != null) {
          Optional.ofNullable(cache.get(change.getKey())).ifPresent(v -> {
            // The change is counted in the propagator before the eviction, and only when the key
            // is present locally; propagate drops a change while such a count is pending instead
            // of publishing it.
            propagator.registerChangeSubscribed(change);
            cache.evict(change.getKey());
          });

        } else {
          // A change without a key, as sent by clearCache, empties the whole local cache.
          cache.clear();
        }
      });
    }
  }

}
