/*
 * Immutable pair of a stored credential hash and its salt.
 */
package com.el.edp.iam.support.repository.account;

import lombok.Value;

@Value(staticConstructor = "of")
public class EdpIamCredentials {

    private String hashedCredentials;

    private String hashSalt;

}
