package com.el.edp.iam;

import com.el.edp.iam.spi.java.EdpIamAccountProvider;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcRealm;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcToken;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcTokenPrincipal;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

/**
 * STAND-IN for a third-party identity provider (IDP), which cannot be had here. After its own login an
 * IDP hands the application the user's open-id; this stand-in takes it as the request parameter
 * {@code openid} of POST /sec/login. Used by EdpIamOidcTest (registered there with @Import), not shipped
 * in the start. It lies in stubs/, which the build adds to the test sources.
 */
public final class EdpIamOidcIdpStandIn {

    private EdpIamOidcIdpStandIn() {
    }

    /**
     * The open-id token as the IDP would hand it over.
     */
    public static class Token extends EdpIamOidcToken {

        @Override
        protected Optional<EdpIamOidcTokenPrincipal> parseOidcPrincipal(HttpServletRequest request) {
            return Optional.ofNullable(request.getParameter("openid")).map(EdpIamOidcTokenPrincipal::of);
        }
    }

    /**
     * The open-id realm over the stand-in token.
     */
    public static class Realm extends EdpIamOidcRealm {

        public Realm(EdpIamAccountProvider accountProvider) {
            super(Token.class, accountProvider);
        }
    }
}
