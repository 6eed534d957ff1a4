/*
 * Optional persistence hook that the default pusher calls before notifying.
 */
package com.el.edp.sns.spi.java;

import com.el.edp.sns.api.java.EdpSnsInboxPayload;

@FunctionalInterface
public interface EdpSnsInboxStorer {

  void save(EdpSnsInboxPayload payload);

}
