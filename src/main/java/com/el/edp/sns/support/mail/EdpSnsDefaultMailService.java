/*
 * Default mail service. It forwards full payloads to the mailer unchanged and builds two-party
 * payloads for mail between the configured admin and the current principal. The admin id is fixed
 * at construction, while the principal id is read again on each call.
 */
package com.el.edp.sns.support.mail;

import com.el.edp.iam.api.java.EdpIamPrincipalService;
import com.el.edp.sns.api.java.EdpSnsMailPayload;
import com.el.edp.sns.api.java.EdpSnsMailService;
import com.el.edp.sns.api.java.EdpSnsSimpleEmailPayload;
import com.el.edp.sns.spi.java.EdpSnsMailer;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class EdpSnsDefaultMailService implements EdpSnsMailService {
  private static final Logger log = LoggerFactory.getLogger(EdpSnsDefaultMailService.class);
  private final EdpSnsMailer mailer;
  /**
   * Numeric user id of the admin; it pairs with the principal id in the two admin methods.
   */
  private final long adminId;
  private final EdpIamPrincipalService principalService;

  @Override
  public void send(EdpSnsMailPayload payload) {
    mailer.send(payload);
  }

  @Override
  public void sendToAdmin(EdpSnsSimpleEmailPayload payload) {
    // The two ids are passed in the opposite order to sendByAdmin, and the factory decides which
    // one acts as sender and which as recipient.
    EdpSnsDefaultMailPayload emailPayload =
        EdpSnsDefaultMailPayload.of(payload, principalService.getId(), adminId);
    mailer.send(emailPayload);
  }

  @Override
  public void sendByAdmin(EdpSnsSimpleEmailPayload payload) {
    EdpSnsDefaultMailPayload emailPayload =
        EdpSnsDefaultMailPayload.of(payload, adminId, principalService.getId());
    mailer.send(emailPayload);
  }

}
