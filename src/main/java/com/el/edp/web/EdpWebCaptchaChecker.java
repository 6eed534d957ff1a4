package com.el.edp.web;

import com.el.edp.iam.support.util.captcha.EdpIamCaptcha;

import javax.servlet.http.HttpServletRequest;

/**
 * 验证码检查器
 */
@FunctionalInterface
public interface EdpWebCaptchaChecker {

    /**
     * 不检查验证码
     */
    EdpWebCaptchaChecker NO_CHECK = c -> true;

    /**
     * 需要检查验证码
     */
    EdpWebCaptchaChecker DO_CHECK = new EdpWebCaptchaChecker() {

        @Override
        public boolean check(EdpIamCaptcha captcha) {
            // Case is ignored unless a subclass overrides caseSensitive, because the default
            // returns false.
            return captcha.check(caseSensitive());
        }
    };

    /**
     * 是否需要区分大小写
     *
     * @return 是否区分大小写
     */
    default boolean caseSensitive() {
        return false;
    }

    /**
     * 检查验证码
     *
     * @param captcha 验证码
     * @return 是否验证通过
     */
    boolean check(EdpIamCaptcha captcha);

    /**
     * 验证Request中的验证码
     *
     * @param request HTTP请求
     * @return 是否通过
     */
    default boolean check(HttpServletRequest request) {
        // Builds the captcha from the request, then delegates, so NO_CHECK still accepts every
        // request.
        return check(new EdpIamCaptcha(request));
    }
}
