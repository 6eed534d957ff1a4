package com.el.edp.iam.support.util.captcha;

import com.google.code.kaptcha.GimpyEngine;
import com.google.code.kaptcha.util.Configurable;

import java.awt.image.BufferedImage;

/**
 * Kaptcha engine that leaves the rendered text undistorted.
 */
public class EdpIamCaptchaRenderer extends Configurable implements GimpyEngine {

    // No distortion: the image is returned as rendered
    @Override
    public BufferedImage getDistortedImage(BufferedImage baseImage) {
        return baseImage;
    }

}
