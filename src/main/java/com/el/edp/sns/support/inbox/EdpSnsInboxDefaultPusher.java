/*
 * Default inbox pusher. Each push runs optional storage, then the required notifier, then optional
 * publishing, in that order on the caller's thread.
 */
package com.el.edp.sns.support.inbox;

import com.el.edp.sns.api.java.EdpSnsInboxPayload;
import com.el.edp.sns.api.java.EdpSnsInboxPusher;
import com.el.edp.sns.spi.java.EdpSnsInboxNotifier;
import com.el.edp.sns.spi.java.EdpSnsInboxStorer;
import com.el.edp.sns.support.redis.EdpSnsInboxPublisher;

import lombok.RequiredArgsConstructor;
import org.springframework.beans.factory.annotation.Autowired;

@RequiredArgsConstructor
public class EdpSnsInboxDefaultPusher implements EdpSnsInboxPusher {
  /**
   * Constructor-injected and required, unlike the two optional collaborators below, which are
   * field-injected and may stay null.
   */
  private final EdpSnsInboxNotifier notifier;

  @Autowired(required = false)
  private EdpSnsInboxStorer storer;

  @Autowired(required = false)
  private EdpSnsInboxPublisher publisher;

  // Stores the payload if a storer is present, notifies, then publishes if a publisher is present.
  @Override
  public void push(EdpSnsInboxPayload payload) {
    // Saving first means a storer that throws stops the push before anything is notified or
    // published.
    if (storer != null) {
      storer.save(payload);
    }
    notifier.notify(payload);
    if (publisher != null) {
      publisher.publish(payload);
    }
  }

}
