/*
 * Shiro credentials matcher that hashes the submitted password with the stored account salt
 * through the credential service and compares the result with the stored hash.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamCredentialService;
import com.el.edp.iam.support.repository.account.EdpIamAccount;

import lombok.RequiredArgsConstructor;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class EdpIamDefaultCredentialsMatcher implements CredentialsMatcher {

    private static final Logger log = LoggerFactory.getLogger(EdpIamDefaultCredentialsMatcher.class);

    private final EdpIamCredentialService credentialService;

    @Override
    public boolean doCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) {

        // The info must be an EdpIamAccount and the token credentials a String, or the casts
        // throw. The match is an exact string comparison of the two hashes.
        final EdpIamAccount account = (EdpIamAccount) info;
        final String hashedTokenCredentials = this.credentialService
                .hashCredentials(((String) token.getCredentials()), account.getHashSalt());

        return hashedTokenCredentials.equals(account.getHashedCredentials());
    }

}
