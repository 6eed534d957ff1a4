/*
 * Authenticates a token by asking the realms in their iteration order and lets the realm that
 * succeeded react before returning its info. It also passes logout on to every realm. When no
 * realm yields info it returns null, and Shiro's base authenticator reports that as a failed
 * authentication.
 */
package com.el.edp.iam.support.shiro;

import com.el.edp.iam.spi.java.realm.EdpIamRealm;

import java.util.Collection;

import org.apache.shiro.authc.AbstractAuthenticator;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdpIamShiroAuthenticator extends AbstractAuthenticator {

    private static final Logger log = LoggerFactory.getLogger(EdpIamShiroAuthenticator.class);

    private final Collection<EdpIamRealm> realms;

    EdpIamShiroAuthenticator(Collection<EdpIamRealm> realms) {
        this.realms = realms;
    }

    @Override
    protected AuthenticationInfo doAuthenticate(AuthenticationToken token) throws AuthenticationException {
        // the first supporting realm that yields info wins
        for (EdpIamRealm realm : realms) {
            if (realm.supports(token)) {
                AuthenticationInfo info = realm.getAuthenticationInfo(token);
                if (info != null) {
                    realm.onSuccessfulAuthenticated(token, info);
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public void onLogout(PrincipalCollection principals) {
        super.onLogout(principals);
        // The base class notifies its authentication listeners first; then every realm gets the
        // logout, including realms that never authenticated this subject.
        realms.forEach(r -> r.onLogout(principals));
    }

}
