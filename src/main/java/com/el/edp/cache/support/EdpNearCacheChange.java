package com.el.edp.cache.support;

import java.io.Serializable;
import java.util.Objects;

/**
 * A change of one near cache key, or of the whole cache when the key is null, sent by a node.
 * Equality leaves the node out, so a change matches its echo from another node.
 */
public class EdpNearCacheChange implements Serializable {

  /**
   * Left out of equals and hashCode.
   */
  private final String node;
  private final String name;
  /**
   * Null means the whole named cache changed.
   */
  private final Object key;

  private EdpNearCacheChange(final String node, final String name, final Object key) {
    this.node = node;
    this.name = name;
    this.key = key;
  }

  /**
   * A change of the whole cache: the key is null.
   */
  public static EdpNearCacheChange of(final String node, final String name) {
    return new EdpNearCacheChange(node, name, null);
  }

  /**
   * The value is not carried: receivers only evict the key.
   */
  public static EdpNearCacheChange of(
      final String node, final String name, final Object key, final Object value) {
    return new EdpNearCacheChange(node, name, key);
  }

  public String getNode() {
    return this.node;
  }

  public String getName() {
    return this.name;
  }

  public Object getKey() {
    return this.key;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof EdpNearCacheChange)) {
      return false;
    }
    final EdpNearCacheChange that = (EdpNearCacheChange) o;
    // Node is ignored, so the same change sent by two nodes compares equal.
    return Objects.equals(this.name, that.name) && Objects.equals(this.key, that.key);
  }

  @Override
  public int hashCode() {
    // Must use the same fields as equals: name and key.
    return Objects.hash(this.name, this.key);
  }

  @Override
  public String toString() {
    return "EdpNearCacheChange(node=" + this.node + ", name=" + this.name + ", key=" + this.key + ")";
  }

}
