/*
 * Signs and verifies query parameters with a salted hash. signUrl takes a URL's parameters, may
 * add an expiry time, and hashes their sorted, escaped query text. It then rewrites the query with
 * the sign appended. checkSign rebuilds the same text from the received parameters minus the sign,
 * and compares. Both sides sort names with TreeMap and share one escaping, so the order of
 * parameters in a request does not affect the result.
 */
package com.el.edp.web;

import com.el.edp.util.EdpHashUtil;
import com.el.edp.util.EdpWebUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
@AllArgsConstructor
public class EdpWebSecurityDefaultSigner implements EdpWebSecuritySigner {

    private final EdpSignProperties signProperties;

    /**
     * 对文本进行签名
     *
     * @param text 参数文本
     */
    @Override
    public String signText(String text) {
        // The hash input is the text, '&' and the salt: "a=1" with salt "s" hashes "a=1&s".
        return EdpHashUtil.hash(signProperties.getAlgorithm(), text + '&' + signProperties.getSignSalt());
    }

    @Override
    public String signUrl(String url, int duration) {
        // replaceQuery swaps out the whole query, so the result holds these parameters plus the
        // time and sign.
        Map<String, String> params = EdpWebUtil.getQueryParams(url);
        return UriComponentsBuilder.fromHttpUrl(url)
                .replaceQuery(signParams(params, duration))
                .build()
                .toString();
    }

    private String signParams(Map<String, String> params, int seconds) {
        // Sorting by name makes "b=2&a=1" sign as "a=1&b=2".
        TreeMap<String, String> paramsToSign = new TreeMap<>(params);
        if (seconds > 0) {
            // Expiry is absolute epoch milliseconds, so 60 seconds gives now + 60000. A duration
            // of zero or less adds no time, and the link never expires.
            long time = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
            paramsToSign.put(signProperties.getTimeParam(), String.valueOf(time));
        }
        String sign = signText(toQueryString(paramsToSign));
        // The sign is added after hashing, so it is never part of its own input.
        paramsToSign.put(signProperties.getSignParam(), sign);
        return toQueryString(paramsToSign);
    }

    private static String toQueryString(Map<String, String> params) {
        // Names and values are joined with only '%', '&' and '=' escaped, so no parameter can pass for
        // others; the checker must rebuild this exact text.
        return params.entrySet().stream()
                .map(kv -> escape(kv.getKey()) + '=' + escape(kv.getValue()))
                .collect(Collectors.joining("&"));
    }

    private static String escape(String text) {
        // '%' is replaced first, otherwise "%26" produced for '&' would become "%2526". A null
        // value passes through and is joined as "null".
        return text == null ? null : text.replace("%", "%25").replace("&", "%26").replace("=", "%3D");
    }

    @Override
    public boolean checkSign(Map<String, String> params) {
        // 检查时间参数
        String time = params.get(signProperties.getTimeParam());
        // The && short-circuits, so an expired link returns false without hashing, while a
        // malformed time throws.
        return checkTimeParam(time) && checkSignParam(params);
    }

    private boolean checkTimeParam(String expiredAt) {
        // A missing time means no expiry. The time is inside the signed text, though, so stripping
        // it changes the hash.
        if (StringUtils.isEmpty(expiredAt)) {
            return true;
        }

        try {
            // A link is valid only strictly before expiry; a non-numeric time such as "abc" throws
            // instead of returning false.
            return System.currentTimeMillis() < Long.valueOf(expiredAt);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[EDP-SEC] Invalid expiredAt parameter.");
        }
    }

    private boolean checkSignParam(Map<String, String> params) {
        String signToCheck = params.get(signProperties.getSignParam());
        // Missing or empty signs raise an exception rather than returning false.
        if (StringUtils.isEmpty(signToCheck)) {
            throw new IllegalArgumentException("[EDP-SEC] No sign parameter.");
        }
        TreeMap<String, String> paramsToSign = new TreeMap<>(params);
        // Removing only the sign leaves the exact set hashed in signParams, including any time
        // parameter.
        paramsToSign.remove(signProperties.getSignParam());

        String sign = signText(toQueryString(paramsToSign));

        // MessageDigest.isEqual compares the whole arrays without stopping at the first
        // difference, and a null hash counts as a mismatch.
        return sign != null && MessageDigest.isEqual(
                sign.getBytes(StandardCharsets.UTF_8),
                signToCheck.getBytes(StandardCharsets.UTF_8));
    }
}
