/*
 * Single-method callback the default inbox pusher calls to deliver each inbox payload.
 */
package com.el.edp.sns.spi.java;

import com.el.edp.sns.api.java.EdpSnsInboxPayload;

@FunctionalInterface
public interface EdpSnsInboxNotifier {
  void notify(EdpSnsInboxPayload payload);
}
