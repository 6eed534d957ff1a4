package com.el.edp.sns.api.java;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import lombok.Data;

/**
 * Mail content without sender and recipient, which the mail service fills in.
 */
@Data
public class EdpSnsSimpleEmailPayload {

  private String subject;

  private String contentText;

  private boolean htmlContent;

  /**
   * User ids.
   */
  private List<Long> ccs = Collections.emptyList();

  /**
   * Null lets replies go to the sender.
   */
  private String replyTo;

  /**
   * Empty by default, so hasAttachments is false unless attachments are set.
   */
  private List<Path> attachments = Collections.emptyList();

}
