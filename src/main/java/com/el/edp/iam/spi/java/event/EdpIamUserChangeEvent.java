/*
 * Builds user change events keyed by user id; the private constructor leaves the two factories as
 * the only way to choose between an update and a block.
 */
package com.el.edp.iam.spi.java.event;

import com.el.edp.util.EdpObjectChangeEvent;

/**
 * Defines user change events, including user update and block events.
 */
public class EdpIamUserChangeEvent extends EdpObjectChangeEvent<Long> {

  private EdpIamUserChangeEvent(final long userId, final boolean isBlocked) {
    super(userId, isBlocked, true);
  }

  public static EdpIamUserChangeEvent userChangeEvent(long userId) {
    return new EdpIamUserChangeEvent(userId, false);
  }

  public static EdpIamUserChangeEvent userBlockEvent(long userId) {
    return new EdpIamUserChangeEvent(userId, true);
  }

}
