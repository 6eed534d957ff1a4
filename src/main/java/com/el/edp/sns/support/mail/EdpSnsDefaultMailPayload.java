/*
 * Adapts a simple email payload into a full mail payload with one fixed sender and one recipient;
 * the Lombok value class supplies the getters the mail interface needs.
 */
package com.el.edp.sns.support.mail;

import com.el.edp.sns.api.java.EdpSnsMailPayload;
import com.el.edp.sns.api.java.EdpSnsSimpleEmailPayload;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import lombok.Value;

/**
 * Mail from one user to one user, with the rest taken from a simple email payload.
 */
@Value
public class EdpSnsDefaultMailPayload implements EdpSnsMailPayload {

  long from;
  Collection<Long> tos;
  Collection<Long> ccs;
  String replyTo;
  String subject;
  String contentText;
  boolean htmlContent;
  Iterable<Path> attachments;

  /**
   * tos is an immutable one-element set; ccs and attachments are the source payload's own lists,
   * passed by reference.
   */
  public static EdpSnsDefaultMailPayload of(EdpSnsSimpleEmailPayload payload, long from, long to) {
    return new EdpSnsDefaultMailPayload(from, Collections.singleton(to), payload.getCcs(),
        payload.getReplyTo(), payload.getSubject(), payload.getContentText(),
        payload.isHtmlContent(), payload.getAttachments());
  }

  @Override
  public Optional<String> getReplyTo() {
    // A null replyTo becomes empty, which the mail interface reads as replies going to the sender.
    return Optional.ofNullable(replyTo);
  }

}
