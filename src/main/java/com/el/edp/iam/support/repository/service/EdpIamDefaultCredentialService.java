/*
 * Generates random passwords and salts as hex strings and hashes credentials with SHA-256 and a
 * salt. It also scores password strength against a minimum that subclasses can change by
 * overriding getMinStrength.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamCredentialService;
import com.el.edp.util.EdpCipherUtil;
import com.el.edp.util.EdpHashUtil;

import java.util.regex.Pattern;

public class EdpIamDefaultCredentialService implements EdpIamCredentialService {

    private static final int RPWD_LEN = 12;
    private static final int SALT_LEN = 16;
    private static final int MIN_LEN = 8;
    private static final int GOOD_LEN = 10;

    @Override
    public String generateRandomPassword() {
        return EdpCipherUtil.randomHexString(RPWD_LEN);
    }

    @Override
    public String generateRandomSalt() {
        return EdpCipherUtil.randomHexString(SALT_LEN);
    }

    @Override
    public String hashCredentials(String text, String salt) {
        return EdpHashUtil.hash(EdpHashUtil.Algorithm.sha256, text, salt);
    }

    /**
     * Each pattern is a lookahead followed by .*, so matches() succeeds when the character class
     * appears anywhere in a single-line password.
     */
    private static final Pattern DIGITS = Pattern.compile("(?=.*[0-9]).*");
    private static final Pattern LCASES = Pattern.compile("(?=.*[a-z]).*");
    private static final Pattern UCASES = Pattern.compile("(?=.*[A-Z]).*");
    private static final Pattern SCASES = Pattern.compile("(?=.*[~!@#$%^&*()_-]).*");

    @Override
    public int evaluatePasswordStrength(String password) {
        int strength = 0;
        if (password.length() >= MIN_LEN) {
            if (password.length() >= GOOD_LEN) {
                strength += 2;
            } else {
                strength++;
            }
            if (DIGITS.matcher(password).matches()) {
                strength += 2;
            }
            if (LCASES.matcher(password).matches()) {
                strength += 2;
            }
            if (UCASES.matcher(password).matches()) {
                strength += 2;
            }
            if (SCASES.matcher(password).matches()) {
                strength += 2;
            }
        }
        return strength;
    }

    private static final int MIN_STRENGTH = 5;

    protected int getMinStrength() {
        return MIN_STRENGTH;
    }

    @Override
    public boolean checkPasswordStrength(String password) {
        return evaluatePasswordStrength(password) >= getMinStrength();
    }

}
