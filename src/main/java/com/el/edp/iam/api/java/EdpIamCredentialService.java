/*
 * Declares random password and salt generation, hashing a password with a salt, and scoring or
 * checking password strength.
 */
package com.el.edp.iam.api.java;

public interface EdpIamCredentialService {

  String generateRandomPassword();

  String generateRandomSalt();

  String hashCredentials(final String password,
                         final String salt);

  int evaluatePasswordStrength(final String password);

  boolean checkPasswordStrength(final String password);
}
