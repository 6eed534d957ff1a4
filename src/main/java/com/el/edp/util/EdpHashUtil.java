/*
 * Hashes bytes, or text encoded as UTF-8, with a chosen JCA digest and an optional salt, and
 * returns raw bytes or lowercase hex. The string overloads convert their input and delegate to the
 * byte version.
 */
package com.el.edp.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public abstract class EdpHashUtil {

    private static final Charset HASH_CHARSET = StandardCharsets.UTF_8;

    public enum Algorithm {
        md5("MD5"),
        sha1("SHA-1"),
        sha256("SHA-256"),
        sha512("SHA-512");

        private String name;

        Algorithm(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static byte[] hash(Algorithm algo, byte[] data, byte[] salt) {
        MessageDigest digest;
        try {
            // algo.name reads the field that holds the JCA name, such as SHA-256, not the constant
            // name md5 that name() returns. A fresh MessageDigest on each call keeps calls
            // independent.
            digest = MessageDigest.getInstance(algo.name);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError("[EDP-DEV] Unknown hash algorithm: " + algo.name);
        }

        digest.reset();
        if (salt != null) {
            // The salt goes in before the data, so the result is the digest of the salt followed
            // by the data. A null salt hashes the data alone.
            digest.update(salt);
        }
        return  digest.digest(data);
    }

    public static byte[] hash(Algorithm algo, byte[] data) {
        return hash(algo, data, null);
    }

    public static String hash(Algorithm algo, String text, String salt) {
        return Hex.encodeHexString(hash(algo,
                text.getBytes(HASH_CHARSET),
                salt == null ? null : salt.getBytes(HASH_CHARSET)));
    }

    public static String hash(Algorithm algo, String text) {
        return hash(algo, text, null);
    }

}
