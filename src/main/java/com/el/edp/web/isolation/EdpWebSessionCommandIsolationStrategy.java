package com.el.edp.web.isolation;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides which requests are serialized per session and for how long the lock is held.
 */
public interface EdpWebSessionCommandIsolationStrategy {

    /**
     * 获取请求隔离的超时时间。
     *
     * @return 超时时间，单位：秒
     */
    int getIsolationTimeout();

    /**
     * 判断是否应该隔离请求。
     *
     * @param request 当前会话的 HTTP 请求
     * @return 若应该隔离，则为 true，否则为 false
     */
    boolean shouldIsolate(final HttpServletRequest request);

}
