package com.el.edp.sns.api.java;

public interface EdpSnsMailService {

  /**
   * The sender and recipients are user ids, and the mailer looks up their addresses.
   */
  void send(EdpSnsMailPayload payload);

  /**
   * From the current user to the administrator.
   */
  void sendToAdmin(EdpSnsSimpleEmailPayload payload);

  /**
   * From the administrator to the current user.
   */
  void sendByAdmin(EdpSnsSimpleEmailPayload payload);

}
