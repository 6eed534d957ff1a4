package com.el.edp.iam.spi.java;

import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.util.EdpValidationError;

import java.util.List;
import java.util.Optional;

/**
 * To operate with login-no.
 */
public interface EdpIamUserIdentifier {

  /**
   * Get user-id from login-no.
   *
   * @param loginNo User defined login-no.
   * @return User-id that identifies the user.
   */
  Optional<Long> resolveUserId(String loginNo);

  /**
   * Get login-no from user.
   *
   * @param user The user from which we get login-no.
   * @return User defined login-no.
   */
  String resolveLoginNo(EdpIamUser user);

  /**
   * Checks whether the login-no suits the user.
   *
   * @param user The user to be checked.
   * @return The validations.
   */
  List<EdpValidationError> validateUser(EdpIamUser user);

}
