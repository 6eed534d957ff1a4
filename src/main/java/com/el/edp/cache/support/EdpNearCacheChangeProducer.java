/*
 * Turns cache2k entry updates and removals into change records that carry this node's id, the
 * cache name and the entry key, but no value. It hands them to the propagator for publishing.
 * Receivers only evict by key, so the new data never needs to be sent.
 */
package com.el.edp.cache.support;

import org.cache2k.Cache;
import org.cache2k.CacheEntry;
import org.cache2k.event.CacheEntryRemovedListener;
import org.cache2k.event.CacheEntryUpdatedListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdpNearCacheChangeProducer
    implements CacheEntryUpdatedListener<Object, Object>,
    CacheEntryRemovedListener<Object, Object> {

  private static final Logger log = LoggerFactory.getLogger(EdpNearCacheChangeProducer.class);

  private final String cacheNode;
  private final EdpNearCacheChangePropagator propagator;

  private void produce(Cache<Object, Object> cache, CacheEntry<Object, Object> entry) {
    final EdpNearCacheChange change = EdpNearCacheChange.of(
        this.cacheNode, cache.getName(), entry.getKey(), null);
    this.propagator.propagate(change);
  }

  @Override
  public void onEntryUpdated(Cache<Object, Object> cache, CacheEntry<Object, Object> currentEntry,
      CacheEntry<Object, Object> entryWithNewData) {
    // Only the key of the current entry is used; the new data is ignored because other nodes drop
    // their copy rather than update it.
    produce(cache, currentEntry);
  }

  @Override
  public void onEntryRemoved(Cache<Object, Object> cache, CacheEntry<Object, Object> entry) {
    produce(cache, entry);
  }

  public String getCacheNode() {
    return this.cacheNode;
  }

  public EdpNearCacheChangePropagator getPropagator() {
    return this.propagator;
  }

  public EdpNearCacheChangeProducer(
      final String cacheNode, final EdpNearCacheChangePropagator propagator) {
    this.cacheNode = cacheNode;
    this.propagator = propagator;
  }

}
