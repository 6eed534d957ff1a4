package com.el.app;

import com.el.edp.iam.api.java.EdpIamCredentialService;
import com.el.edp.iam.spi.java.EdpIamAccountProvider;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcFormRealm;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcFormToken;
import com.el.edp.iam.support.repository.service.EdpIamDefaultCredentialsMatcher;

import org.springframework.stereotype.Component;

/**
 * The form login realm: login and password checked against the stored hash, binding an open-id saved in
 * the session, if any.
 */
@Component
public class EdpAppLoginRealm extends EdpIamOidcFormRealm {

    /**
     * Binds this realm to EdpIamOidcFormToken logins, with accounts looked up through the account
     * provider.
     */
    public EdpAppLoginRealm(EdpIamAccountProvider accountProvider, EdpIamCredentialService credentialService) {
        super(EdpIamOidcFormToken.class, accountProvider);
        // Passwords are matched by the default matcher built on the credential service.
        setCredentialsMatcher(new EdpIamDefaultCredentialsMatcher(credentialService));
    }
}
