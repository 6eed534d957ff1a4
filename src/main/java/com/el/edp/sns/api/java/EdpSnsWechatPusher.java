package com.el.edp.sns.api.java;

/**
 * Forwards an inbox message to WeChat; called explicitly, not by the inbox pusher.
 */
@FunctionalInterface
public interface EdpSnsWechatPusher {

  /**
   * Pushing to the inbox does not call this; callers push to both when both are wanted.
   */
  void push(EdpSnsInboxPayload payload);

}
