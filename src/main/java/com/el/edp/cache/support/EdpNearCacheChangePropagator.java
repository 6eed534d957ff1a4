/*
 * Publishes near-cache changes on one Redis topic and tracks whether that topic can be used. A
 * subscribe event marks it available, and a disconnect marks it unavailable. Changes made while it
 * is unavailable are queued and replayed on the next subscribe. A per-change counter lets
 * propagate drop changes that consumers registered, instead of publishing them.
 */
package com.el.edp.cache.support;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.redisson.api.RTopic;
import org.redisson.api.RedissonClient;
import org.redisson.api.listener.MessageListener;
import org.redisson.api.listener.StatusListener;
import org.redisson.connection.ConnectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdpNearCacheChangePropagator implements ConnectionListener, StatusListener {

  private static final Logger log = LoggerFactory.getLogger(EdpNearCacheChangePropagator.class);

  private static final String CHANNEL_NEAR_CACHE_CHANGE = "edp:cache:change";

  private final RTopic topic;
  private volatile boolean topicAvailable;

  public EdpNearCacheChangePropagator(RedissonClient redissonClient) {
    // Listens for connection events on the client and for subscribe status on the topic;
    // topicAvailable stays false until the first onSubscribe.
    redissonClient.getNodesGroup().addConnectionListener(this);

    RTopic topic = redissonClient.getTopic(CHANNEL_NEAR_CACHE_CHANGE);
    topic.addListener(this);
    this.topic = topic;
  }

  public void registerCacheChangeConsumer(
      MessageListener<? extends EdpNearCacheChange> consumer) {
    // Messages are decoded as EdpNearCacheChange; the consumer also receives this node's own
    // publications and filters them by node id.
    this.topic.addListener(EdpNearCacheChange.class, consumer);
  }

  private LinkedBlockingQueue<EdpNearCacheChange> changesUnpropagated =
      new LinkedBlockingQueue<>();

  private Map<EdpNearCacheChange, Integer> changesSubscribed =
      new ConcurrentHashMap<>();

  public void registerChangeSubscribed(EdpNearCacheChange v) {
    // Counts registrations of equal changes; each one makes a later propagate of an equal change
    // be dropped.
    this.changesSubscribed.compute(v, (k, vv) -> (vv == null ? 1 : vv + 1));
  }

  private boolean unregisterChangeSubscribed(EdpNearCacheChange v) {
    // Returns true only when no count was pending. Example: count 1 becomes 0 and the change is
    // dropped; the next call finds 0, removes the entry and returns true, so that change is
    // published.
    return this.changesSubscribed.compute(v, (k, vv) -> (vv == null || vv == 0 ? null : vv - 1))
        == null;
  }

  /**
   * Shares its lock with onSubscribe, so a replay of kept changes finishes before another
   * propagate call on this object proceeds.
   */
  public synchronized void propagate(EdpNearCacheChange change) {
    if (this.topicAvailable) {

      if (this.unregisterChangeSubscribed(change)) {
        // publishAsync returns without waiting for Redis to confirm delivery.
        this.topic.publishAsync(change);
        log.trace("[EDP-NCS] OUTBOUND cache change: {}", change);
      } else {
        log.info("[EDP-NCS] INBOUND cache change SHOULD NOT be propagated: {}", change);
      }

    } else {
      log.info("[EDP-NCS] coherent topic is BREAK, cache change will been kept: {}", change);
      // Held in an unbounded queue until the topic subscribes again.
      this.changesUnpropagated.add(change);
    }
  }

  @Override
  public void onConnect(final InetSocketAddress addr) {
    log.info("[EDP-NCS] redis server was (re)CONNECTED: {}", addr);
  }

  @Override
  public void onDisconnect(final InetSocketAddress addr) {
    // A reconnect alone does not set the flag again; availability comes back only with the topic's
    // onSubscribe event.
    this.topicAvailable = false;
    log.info("[EDP-NCS] redis server was DISCONNECTED: {}", addr);
  }

  @Override
  public synchronized void onSubscribe(String channel) {
    this.topicAvailable = true;
    log.info("[EDP-NCS] coherent topic is (re)READY: {}", channel);

    propagateKeptChanges();
  }

  @Override
  public void onUnsubscribe(String channel) {
    // nothing to do
  }

  private void propagateKeptChanges() {
    if (!this.changesUnpropagated.isEmpty()) {
      ArrayList<EdpNearCacheChange> changes = new ArrayList<>(this.changesUnpropagated.size());
      if (this.changesUnpropagated.drainTo(changes) > 0) {
        // Each drained change goes through propagate again, so the pending-count check still
        // applies, and changes are queued again if the flag has dropped in the meantime.
        changes.forEach(this::propagate);
      }
    }
  }

}
