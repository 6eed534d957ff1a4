package com.el.edp.sns.api.java;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

/**
 * Mail addressed by user ids; addresses are resolved by the mailer.
 */
public interface EdpSnsMailPayload {

  long getFrom();

  /**
   * Empty means replies go to the sender.
   */
  Optional<String> getReplyTo();

  Collection<Long> getTos();

  Collection<Long> getCcs();

  String getSubject();

  String getContentText();

  boolean isHtmlContent();

  Iterable<Path> getAttachments();

  /**
   * Starts a fresh iterator, so getAttachments must be iterable more than once.
   */
  default boolean hasAttachments() {
    return getAttachments().iterator().hasNext();
  }

}
