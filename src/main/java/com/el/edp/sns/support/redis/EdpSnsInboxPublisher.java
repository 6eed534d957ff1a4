package com.el.edp.sns.support.redis;

import com.el.edp.sns.api.java.EdpSnsInboxPayload;

/**
 * The sending node receives its own publication too but skips it.
 */
@FunctionalInterface
public interface EdpSnsInboxPublisher {

  /**
   * Publish {@link EdpSnsInboxPayload} through the pub/sub channel.
   */
  void publish(EdpSnsInboxPayload payload);

}
