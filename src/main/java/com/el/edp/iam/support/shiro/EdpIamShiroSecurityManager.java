/*
 * Shiro web security manager whose authentication and authorization are handled by the IAM
 * authenticator and authorizer. It forwards login outcomes to the registered login listeners, in
 * collection order.
 */
package com.el.edp.iam.support.shiro;

import com.el.edp.iam.spi.java.EdpIamLoginListener;
import com.el.edp.iam.spi.java.realm.EdpIamRealm;
import com.el.edp.iam.spi.java.realm.EdpIamToken;

import java.util.Collection;
import java.util.Collections;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.permission.PermissionResolver;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdpIamShiroSecurityManager extends DefaultWebSecurityManager {

    private static final Logger log = LoggerFactory.getLogger(EdpIamShiroSecurityManager.class);

    private final Collection<EdpIamLoginListener> listeners;

    public EdpIamShiroSecurityManager(
            Collection<EdpIamRealm> realms,
            PermissionResolver permissionResolver,
            Collection<EdpIamLoginListener> listeners) {
        // Both factories run inside this constructor, so a subclass overriding them must not rely
        // on its own fields, which are not yet initialised.
        setAuthenticator(createAuthenticator(realms));
        setAuthorizer(createAuthorizer(permissionResolver));
        // Shiro rejects a null or empty realm collection here, so at least one realm is required;
        // the unmodifiable view keeps the manager from altering the list it was given.
        setRealms(Collections.unmodifiableCollection(realms));
        this.listeners = listeners;
    }

    protected EdpIamShiroAuthenticator createAuthenticator(Collection<EdpIamRealm> realms) {
        return new EdpIamShiroAuthenticator(realms);
    }

    protected EdpIamShiroAuthorizer createAuthorizer(PermissionResolver permissionResolver) {
        return new EdpIamShiroAuthorizer(permissionResolver);
    }

    protected void onSuccessfulLogin(AuthenticationToken token, AuthenticationInfo info, Subject subject) {
        // Shiro's login calls this after success; with any listener registered, a token that is
        // not an EdpIamToken raises ClassCastException.
        listeners.forEach(listener -> listener.onSuccessfulLogin((EdpIamToken) token, subject));
    }

    protected void onFailedLogin(AuthenticationToken token, AuthenticationException ae, Subject subject) {
        // Failed-login listeners receive the token and the exception but not the subject.
        listeners.forEach(listener -> listener.onFailedLogin((EdpIamToken) token, ae));
    }

}
