package com.el.edp.iam.spi.java;

import java.io.Serializable;

/**
 * To provide user extra info, rather than the default supported.
 */
@FunctionalInterface
public interface EdpIamUserExtInfoProvider {

  /**
   * Gets user's extra info.
   *
   * @param userId The identifier of would-be-fetched user.
   * @return The user's extra info, if any.
   */
  Serializable getExtInfo(long userId);

}
