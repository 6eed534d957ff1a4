package com.el.edp.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;

/**
 * Shared JSON mapper; fields are mapped even without accessors.
 */
public abstract class EdpJsonUtil {

  /**
   * Jdk8Module handles Optional, JavaTimeModule the java.time types such as Instant; field
   * visibility ANY also maps private fields without getters.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper()
      .registerModule(new Jdk8Module())
      .registerModule(new JavaTimeModule())
      .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

  /**
   * @throws IllegalArgumentException if the object can not be written as JSON.
   */
  public static String toJsonOrThrow(final Object object) {
    try {
      return MAPPER.writeValueAsString(object);
    } catch (IOException e) {
      // Jackson's processing errors are IOExceptions, so every mapping failure ends here, with the
      // object in the message.
      throw new IllegalArgumentException("[EDP-JSON] Write JSON FAILED: " + object, e);
    }
  }

  /**
   * @throws IllegalArgumentException if the JSON can not be read as the given type.
   */
  public static <T> T fromJsonOrThrow(final String json, final Class<T> type) {
    try {
      return MAPPER.readValue(json, type);
    } catch (IOException e) {
      throw new IllegalArgumentException("[EDP-JSON] Read JSON FAILED: " + json, e);
    }
  }

}
