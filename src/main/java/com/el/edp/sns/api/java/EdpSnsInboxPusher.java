package com.el.edp.sns.api.java;

/**
 * Delivers an inbox message to its recipients.
 */
@FunctionalInterface
public interface EdpSnsInboxPusher {

  /**
   * Does not forward to WeChat; that is a separate call.
   */
  void push(EdpSnsInboxPayload payload);

}
