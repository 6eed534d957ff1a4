/*
 * Turns an Enumeration or an Iterable into a sequential Stream.
 */
package com.el.edp.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public abstract class EdpStreamUtil {

  public static <T> Stream<T> toStream(final Enumeration<T> enumeration) {
    // The enumeration is drained into a list first, so it is fully consumed before the stream is
    // used.
    return Collections.list(enumeration).stream();
  }

  public static <T> Stream<T> toStream(final Iterable<T> iterable) {
    return StreamSupport.stream(iterable.spliterator(), false);
  }

}
