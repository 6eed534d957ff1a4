package com.el.edp.sns.support.mongo;

import com.el.edp.cds.api.java.EdpName;
import com.el.edp.iam.support.repository.source.EdpIamSources;
import com.el.edp.sns.api.java.EdpSnsInboxPayload;

import java.time.Instant;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Stored inbox message: the Mongo id and, per reader id, the time it was read.
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class EdpSnsInboxMongoPayload extends EdpSnsInboxPayload {

  /**
   * Store id of the message.
   */
  private String id;

  /**
   * Key is the reader id, value the time that reader read it; a missing key means unread, which
   * the inbox query tests.
   */
  private Map<String, Instant> read;

  /**
   * Sender name, resolved from the sender id when read.
   */
  @EdpName(source = EdpIamSources.CNS_IAM_USER, code = "from")
  private String fromName;

}
