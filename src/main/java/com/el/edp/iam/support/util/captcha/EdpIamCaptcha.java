/*
 * Compares the submitted "captcha" request parameter with the session's captcha value, both read
 * once at construction. check fails if either is missing; for example, "aB3" matches "ab3" only
 * when caseSensitive is false.
 */
package com.el.edp.iam.support.util.captcha;

import javax.servlet.http.HttpServletRequest;

import lombok.ToString;

@ToString
public class EdpIamCaptcha {

    private static final String P_CAPTCHA = "captcha";

    private final String captcha;
    private final String captchaInSession;

    public EdpIamCaptcha(HttpServletRequest request) {
        this.captcha = request.getParameter(P_CAPTCHA);
        this.captchaInSession = EdpIamCaptchaUtil.drainSessionCaptcha(request.getSession());
    }

    public boolean check(boolean caseSensitive) {
        return captcha != null
            && captchaInSession != null
            && (caseSensitive
            ? captcha.equals(captchaInSession)
            : captcha.equalsIgnoreCase(captchaInSession));
    }

}
