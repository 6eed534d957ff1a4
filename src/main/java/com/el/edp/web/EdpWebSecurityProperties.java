/*
 * Binds edp.web.security: sign settings, XSRF and captcha switches, an allowed CORS origin, and
 * the isolation interval. Flags and origin are read through xsrfEnabled, captchaEnabled and
 * allowedOrigin rather than standard getters, and explicit setters let binding fill each field.
 */
package com.el.edp.web;

import lombok.Getter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ToString
@ConfigurationProperties("edp.web.security")
public class EdpWebSecurityProperties {

    @Getter
    private EdpSignProperties sign;
    private boolean xsrf;

    /**
     * A null or blank value leaves CORS unconfigured.
     */
    private String cors;
    private boolean captcha;

    /**
     * 防止重复提交（隔离）的间隔时间，单位秒
     */
    @Getter
    private int isolation;

    public boolean xsrfEnabled() {
        return xsrf;
    }

    public String allowedOrigin() {
        return cors;
    }

    public boolean captchaEnabled() {
        return captcha;
    }

    public void setSign(final EdpSignProperties sign) {
        this.sign = sign;
    }

    public void setXsrf(final boolean xsrf) {
        this.xsrf = xsrf;
    }

    public void setCors(final String cors) {
        this.cors = cors;
    }

    public void setCaptcha(final boolean captcha) {
        this.captcha = captcha;
    }

    public void setIsolation(final int isolation) {
        this.isolation = isolation;
    }
}
