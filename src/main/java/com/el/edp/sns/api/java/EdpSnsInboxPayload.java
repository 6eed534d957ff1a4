package com.el.edp.sns.api.java;

import java.time.Instant;
import java.util.Collections;
import java.util.Set;

import lombok.Data;

/**
 * Inbox message as pushed, stored and sent to clients; an empty tos addresses every user.
 */
@Data
public class EdpSnsInboxPayload {

  private EdpSnsInboxType type;

  /**
   * Sender user id.
   */
  private Long from;

  /**
   * Starts empty, so leaving tos unset sends the message to everyone.
   */
  private Set<Long> tos = Collections.emptySet();

  private String subject;

  private String content;

  private Instant sendTime;

}
