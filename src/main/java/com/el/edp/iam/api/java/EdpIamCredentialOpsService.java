package com.el.edp.iam.api.java;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamPwdResetEntity;

/**
 * Creates and applies password resets by id.
 */
public interface EdpIamCredentialOpsService {

  EdpIamPwdResetEntity createPasswordReset(String domain,
                                           String login,
                                           long userId);

  void applyPasswordReset(long resetId);
}
