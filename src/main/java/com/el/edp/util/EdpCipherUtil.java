/*
 * Static helpers for AES stream encryption and decryption, random hex keys, and MD5 and HMAC
 * digests over streams. Keys travel as hex strings: createHexASEKey and randomHexString hex-encode
 * bytes from one shared SecureRandom, and buildCipher turns a hex key back into bytes through
 * toAESKeySpec before it initialises a Cipher. encrypt and decrypt wrap the input in a
 * CipherInputStream and copy it to the output, so the cipher work happens as bytes are pulled.
 * hmacMd5 builds a keyed Mac and passes it to hmac, which uses the same chunked read loop as md5.
 * None of the methods close the streams they are given.
 */
package com.el.edp.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StreamUtils;

/**
 * AES & MD5 & HMAC 128
 *
 */
public abstract class EdpCipherUtil {

    private static final Logger log = LoggerFactory.getLogger(EdpCipherUtil.class);

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    // AES-128
    private static final String ALGO_AES = "AES";
    private static final int AES_KEY_BITS = 128;
    /**
     * 128 / 8 = 16 raw key bytes.
     */
    private static final int AES_KEY_BYTES = AES_KEY_BITS / 8;
    /**
     * AES-128 密钥的十六进制字符个数(16*2 = 32)
     */
    public static final int AES_KEY_HEX_LEN = AES_KEY_BYTES * 2;

    // MAC algorithm
    private static final String ALGO_HMAC_MD5 = "HmacMD5";

    /**
     * Draws length / 2 random bytes and hex-encodes them, so an odd length loses one character: 7
     * gives 3 bytes and a 6-character string.
     */
    public static String randomHexString(int length) {
        final byte[] randomBytes = new byte[length / 2];
        SECURE_RANDOM.nextBytes(randomBytes);
        return Hex.encodeHexString(randomBytes);
    }

    /**
     * 生成AES-128密钥。
     */
    public static String createHexASEKey() {
        final byte[] bytes = new byte[AES_KEY_BYTES];
        SECURE_RANDOM.nextBytes(bytes);
        return Hex.encodeHexString(bytes);
    }

    /**
     * Odd-length or non-hex input throws here, and buildCipher rethrows that as an IOException.
     * The byte count is not checked here, so the accepted key sizes are whatever Cipher.init
     * accepts for AES.
     */
    private static SecretKeySpec toAESKeySpec(String hexASEKey, String algorithm) {
        final byte[] bytes = DatatypeConverter.parseHexBinary(hexASEKey);
        return new SecretKeySpec(bytes, algorithm);
    }

    /**
     * 使用AES-128算法加密文件。
     *
     * @param secretKey               AES密钥(32位16进制字符串).
     * @param inputStreamToEncrypt    待加密文件.
     * @param outputStreamEncrypted   加密结果文件.
     * @throws IOException 加密过程异常.
     */
    public static void encrypt(String secretKey,
                               InputStream inputStreamToEncrypt,
                               OutputStream outputStreamEncrypted) throws IOException {
        // A new Cipher is built on each call, so concurrent calls share no cipher state. A bad key
        // fails here, before any byte is read.
        final Cipher cipher = buildCipher(secretKey, Cipher.ENCRYPT_MODE);
        final CipherInputStream cipherInputStream = new CipherInputStream(
                new BufferedInputStream(inputStreamToEncrypt), cipher);
        // Bytes are encrypted as copy pulls them, and the final block comes out when the input
        // ends.
        StreamUtils.copy(cipherInputStream, outputStreamEncrypted);
    }

    /**
     * 使用AES-128算法解密文件。
     *
     * @param secretKey               AES密钥(32位16进制字符串).
     * @param inputStreamToDecrypt    待解密文件.
     * @param outputStreamDecrypted   解密结果文件.
     * @throws IOException 解密过程异常.
     */
    public static void decrypt(String secretKey,
                               InputStream inputStreamToDecrypt,
                               OutputStream outputStreamDecrypted) throws IOException {
        final Cipher cipher = buildCipher(secretKey, Cipher.DECRYPT_MODE);
        final CipherInputStream cipherInputStream = new CipherInputStream(new
                BufferedInputStream(inputStreamToDecrypt), cipher);
        StreamUtils.copy(cipherInputStream, outputStreamDecrypted);
    }

    private static Cipher buildCipher(String secretKey, int cipherMode) throws IOException {
        try {
            final Cipher cipher = Cipher.getInstance(ALGO_AES);
            cipher.init(cipherMode, toAESKeySpec(secretKey, ALGO_AES));
            return cipher;
        } catch (Exception e) {
            throw new IOException("[EDP-IO] Invalid secret key.", e);
        }
    }

    /**
     * 计算文件的MD5值。
     *
     * @param inputStream    输入流.
     * @return 返回文件的md5值(32位16进制字符串).
     */
    public static String md5(InputStream inputStream) throws IOException {
        final MessageDigest digest = DigestUtils.getMd5Digest();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until read returns -1. An empty stream still yields an MD5 of 32
        // hex characters.
        for (int n = inputStream.read(buffer); n > -1; n = inputStream.read(buffer)) {
            digest.update(buffer, 0, n);
        }
        return Hex.encodeHexString(digest.digest());
    }

    /**
     * 计算文件的HMAC值。
     *
     * @param mac         MAC实例.
     * @param inputStream 输入流.
     * @return 返回文件的HMAC值(16进制字符串).
     */
    public static String hmac(Mac mac, InputStream inputStream) throws IOException {
        final byte[] buffer = new byte[4096];
        for (int n = inputStream.read(buffer); n > -1; n = inputStream.read(buffer)) {
            mac.update(buffer, 0, n);
        }
        // doFinal also resets the Mac to its initialised state, so the same instance can process
        // another stream with the same key.
        return Hex.encodeHexString(mac.doFinal());
    }

    /**
     * 计算文件的HmacMD5值。
     *
     * @param secretKey    MAC密钥.
     * @param inputStream  输入流.
     * @return 返回文件的HmacMD5值(32位16进制字符串).
     */
    public static String hmacMd5(String secretKey, InputStream inputStream) throws IOException {
        Mac mac;
        try {
            mac = Mac.getInstance(ALGO_HMAC_MD5);
            // Any failure in getInstance or init is rethrown as an IOException, so it stays apart
            // from read errors raised inside hmac.
            mac.init(new SecretKeySpec(EdpIOUtil.toBytes(secretKey), ALGO_HMAC_MD5));
        } catch (Exception e) {
            throw new IOException("[EDP-IO] Build MAC instance FAILED.", e);
        }
        return hmac(mac, inputStream);
    }

}
