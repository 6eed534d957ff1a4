/*
 * Declares user administration: validating and creating users, paged and single lookups with or
 * without roles, validating and updating user data, blocking and unblocking, and changing a
 * password.
 */
package com.el.edp.iam.api.java;

import com.el.core.domain.PagingResult;
import com.el.edp.util.EdpValidationError;

import java.util.List;
import java.util.Optional;

import org.springframework.transaction.annotation.Transactional;

public interface EdpIamUserOpsService {

  List<EdpValidationError> validateNewUser(EdpIamNewUser newUser);

  long createUser(EdpIamNewUser newUser);

  PagingResult<? extends EdpIamUserWithRoles> findUserWithRoles(EdpIamUserQuery userQuery);

  Optional<? extends EdpIamUserWithRoles> getUserWithRoles(long userId);

  Optional<? extends EdpIamUser> getUser(long userId);

  List<EdpValidationError> validateUser(EdpIamUser user);

  void updateUser(EdpIamUserInfo userInfo);

  void blockUser(long userId);

  void unblockUser(long userId);

  @Transactional
  void updatePassword(long userId,
                      String oldPassword,
                      String newPassword);
}
