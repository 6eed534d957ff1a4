package com.el.edp.iam.spi.java.realm.oidc;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

import lombok.Value;

/**
 * The open-id given by the third-part IDP; kept in the HTTP session so that a later form login can
 * bind it.
 */
@Value(staticConstructor = "of")
public class EdpIamOidcTokenPrincipal implements Serializable {

    /**
     * The class name is the key, which keeps this attribute apart from other session keys; the
     * value is Serializable because it lives in the HTTP session.
     */
    private static final String SESSION_KEY = EdpIamOidcTokenPrincipal.class.getName();

    private String openId;

    /**
     * Null when the session holds no open-id.
     */
    public static EdpIamOidcTokenPrincipal loadFromSession(HttpSession session) {
        return (EdpIamOidcTokenPrincipal) session.getAttribute(SESSION_KEY);
    }

    /**
     * Replaces any open-id saved earlier in this session.
     */
    public void saveIntoSession(HttpSession session) {
        session.setAttribute(SESSION_KEY, this);
    }
}
