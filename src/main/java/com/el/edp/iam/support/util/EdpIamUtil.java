package com.el.edp.iam.support.util;

import com.el.edp.iam.support.repository.account.EdpIamPrincipal;

import java.util.Optional;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;

/**
 * XSRF token and session principal helpers.
 */
public abstract class EdpIamUtil {

    /**
     * The response header carrying a new token, and the request header that must echo it.
     */
    private static final String XSRF_HEADER = "X-XSRF-TOKEN";

    /**
     * Keyed under the class name so it stays apart from other session attributes.
     */
    private static final String XSRF_SESSION_KEY = EdpIamUtil.class.getName() + ".XSRF";

    /**
     * Keeps a new random token in the existing HTTP session and sends it in the response header;
     * without a session nothing is issued.
     */
    public static void createXsrfToken(HttpServletRequest request, HttpServletResponse response) {
        // getSession(false) never creates a session, so a request without one gets no token and
        // leaves no session behind.
        final HttpSession session = request.getSession(false);
        if (session != null) {
            // Each call replaces the previous token, so a client must echo the latest header it
            // received.
            final String token = UUID.randomUUID().toString();
            session.setAttribute(XSRF_SESSION_KEY, token);
            response.setHeader(XSRF_HEADER, token);
        }
    }

    /**
     * True only when the request header equals the token kept in the session.
     */
    public static boolean checkXsrfToken(HttpServletRequest request) {
        final HttpSession session = request.getSession(false);
        final String token = request.getHeader(XSRF_HEADER);
        // A missing session, a missing header or a different token all fail, and so does a session
        // that holds no token.
        return session != null && token != null && token.equals(session.getAttribute(XSRF_SESSION_KEY));
    }

    /**
     * The primary principal Shiro stored in the session, if it is a user principal.
     */
    public static Optional<EdpIamPrincipal> getSessionPrincipal(HttpSession session) {
        // Reads the attribute Shiro keeps the principals under; the result is empty when nobody is
        // logged in.
        return Optional.ofNullable((PrincipalCollection) session.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY))
            .map(PrincipalCollection::getPrimaryPrincipal)
            .filter(EdpIamPrincipal.class::isInstance)
            .map(EdpIamPrincipal.class::cast);
    }
}
