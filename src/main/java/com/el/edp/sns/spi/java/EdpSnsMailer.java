/*
 * Delivery hook for mail payloads that the default mail service calls.
 */
package com.el.edp.sns.spi.java;

import com.el.edp.sns.api.java.EdpSnsMailPayload;

@FunctionalInterface
public interface EdpSnsMailer {

  void send(EdpSnsMailPayload mail);

}
