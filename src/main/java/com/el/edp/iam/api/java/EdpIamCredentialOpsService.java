/*
 * Declares creating a password reset for an email with a new password and an expire value, and
 * applying a reset by its id.
 */
package com.el.edp.iam.api.java;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamPwdResetEntity;

public interface EdpIamCredentialOpsService {

  EdpIamPwdResetEntity createPasswordReset(String email,
                                           String newPwd,
                                           long expire);

  void applyPasswordReset(long resetId);
}
