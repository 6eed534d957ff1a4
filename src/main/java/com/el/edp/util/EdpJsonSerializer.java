package com.el.edp.util;

/**
 * Facade definition for custom JSON serializer.
 *
 */

public interface EdpJsonSerializer<T> {

  /**
   * Serialize to JSON for persistence.
   *
   * @throws IllegalArgumentException if can not parse the given object.
   */
  default String serialize(final Object object) throws IllegalArgumentException {

    // Serializing needs no type knowledge, so only deserialize must be given by each
    // implementation.
    return EdpJsonUtil.toJsonOrThrow(object);
  }

  /**
   * Deserialize from JSON (loaded from persistence).
   *
   * @throws IllegalArgumentException if can no parse the given JSON.
   */
  T deserialize(final String json) throws IllegalArgumentException;
}
