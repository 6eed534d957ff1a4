package com.el.edp.iam.spi.java.realm.form;

import com.el.edp.iam.spi.java.realm.EdpIamToken;
import com.el.edp.iam.support.util.captcha.EdpIamCaptcha;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.ToString;

/**
 * Token of the traditional login form: request parameters {@code login} and {@code password},
 * plus the captcha; the password never appears in toString.
 */
@ToString(exclude = "password")
public class EdpIamFormToken implements EdpIamToken {

    /**
     * Request parameter names; the form must send both for this token to apply.
     */
    private static final String P_LOGIN = "login";
    private static final String P_PASSWORD = "password";

    @Getter
    private String loginNo;

    private String password;

    @Getter
    private EdpIamCaptcha captcha;

    /**
     * The captcha is read only when both form fields are present, since reading it drains the
     * session captcha.
     */
    @Override
    public boolean parse(HttpServletRequest request) {
        loginNo = request.getParameter(P_LOGIN);
        password = request.getParameter(P_PASSWORD);
        // A missing field means the request is not a form login, and false tells the caller so; a
        // field sent empty still counts as present.
        if (loginNo == null || password == null) {
            return false;
        }
        captcha = new EdpIamCaptcha(request);
        return true;
    }

    @Override
    public Object getPrincipal() {
        return loginNo;
    }

    /**
     * The raw password, hashed by the credentials matcher.
     */
    @Override
    public Object getCredentials() {
        return password;
    }
}
