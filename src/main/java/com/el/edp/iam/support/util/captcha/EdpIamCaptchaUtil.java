package com.el.edp.iam.support.util.captcha;

import com.google.code.kaptcha.Constants;
import com.google.code.kaptcha.Producer;
import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Kaptcha captcha: the text is kept in the HTTP session, the image goes to the client.
 */
public abstract class EdpIamCaptchaUtil {

    private static final String SESSION_KEY = Constants.KAPTCHA_SESSION_KEY;

    /**
     * One producer shared by all requests, built once when the class loads.
     */
    private static final Producer PRODUCER = createProducer();

    private static Producer createProducer() {
        final Properties properties = new Properties();
        // Only the obscurificator is set; every other Kaptcha setting keeps its default.
        properties.setProperty(Constants.KAPTCHA_OBSCURIFICATOR_IMPL, EdpIamCaptchaRenderer.class.getName());
        final DefaultKaptcha kaptcha = new DefaultKaptcha();
        kaptcha.setConfig(new Config(properties));
        return kaptcha;
    }

    /**
     * Replaces the session captcha with a new one and returns its PNG image.
     */
    public static byte[] generate(HttpServletRequest request) throws IOException {
        final String text = PRODUCER.createText();
        // getSession() creates a session when needed, so the text is kept until the login checks
        // it.
        request.getSession().setAttribute(SESSION_KEY, text);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is drawn from the same text that was stored in the session.
        ImageIO.write(PRODUCER.createImage(text), "png", out);
        return out.toByteArray();
    }

    /**
     * Returns the session captcha, null if none, and removes it so it is checked only once.
     */
    public static String drainSessionCaptcha(HttpSession session) {
        final String captcha = (String) session.getAttribute(SESSION_KEY);
        // The text is always removed, so each captcha is compared at most once and a new one must
        // be generated after every attempt.
        session.removeAttribute(SESSION_KEY);
        return captcha;
    }
}
