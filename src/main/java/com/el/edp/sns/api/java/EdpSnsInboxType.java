package com.el.edp.sns.api.java;

/**
 * Inbox kinds; each kind is kept in its own Mongo collection.
 */
public enum EdpSnsInboxType {

  INBOX_TODO,

  INBOX_WARN;

  /**
   * Collection name, e.g. PS_SNS_INBOX_TODO.
   */
  public String getStoreName() {
    // Renaming a constant also renames its collection, and earlier messages stay in the old one.
    return "PS_SNS_" + name();
  }

}
