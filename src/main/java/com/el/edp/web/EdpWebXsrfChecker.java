package com.el.edp.web;

import javax.servlet.http.HttpServletRequest;

/**
 * XSRF检查器
 */
@FunctionalInterface
public interface EdpWebXsrfChecker {

    /**
     * 检查XsrfToken是否正确
     *
     * @param request 检查的请求
     * @return 请求信息是否正确
     */
    boolean check(HttpServletRequest request);
}
