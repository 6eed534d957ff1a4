package com.el.edp.web;

import com.el.edp.util.EdpStreamUtil;

import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * EDP的安全支持工具
 */
public interface EdpWebSecuritySigner {

    /**
     * 对文本进行签名
     *
     * @param text 参数文本
     */
    String signText(String text);

    /**
     * 对URL进行签名
     *
     * @param url      URL
     * @param duration 持续多少秒
     * @return 带有时间或签名参数的URL
     */
    String signUrl(String url, int duration);

    /**
     * 对请求中的参数签名进行检查
     * 1. 没有签名参数
     * 2. 签名已经过期
     * 3. 签名不匹配
     *
     * @param params 请求参数
     * @return 参数签名是否正确
     */
    boolean checkSign(Map<String, String> params);

    default boolean checkSign(HttpServletRequest request) {
        // Only the first value of each parameter name is kept; names are unique, so toMap cannot
        // hit duplicate keys.
        Map<String, String> singleValueMap = EdpStreamUtil.toStream(request.getParameterNames())
                .collect(Collectors.toMap(name -> name, request::getParameter));

        return checkSign(singleValueMap);
    }
}
