/*
 * Looks up a user's display name, mail address or open ID from a numeric id.
 */
package com.el.edp.sns.spi.java;

import java.util.Optional;

public interface EdpSnsUserInfoResolver {

  Optional<String> resolveName(long id);

  /**
   * An empty result makes the default mailer skip a recipient, or reject the mail when the id is
   * the sender.
   */
  Optional<String> resolveMail(long id);

  Optional<String> resolveOpenId(long id);

}
