/*
 * Filter base that lets only one matching request per throttle key run at a time. preHandle asks
 * the subclass whether to isolate, builds the key and tries to take it. On success the key is
 * stored as a request attribute, which afterCompletion reads to release the same key. Subclasses
 * supply the decision, the key and the begin and end operations, which must pair up on the same
 * key.
 */
package com.el.edp.web.isolation;

import com.el.edp.web.EdpWebFilter;
import lombok.extern.slf4j.Slf4j;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;

/**
 * web 应用会话的全局性操作缓流器。<br>
 * 例如：保存、新增、删除等必须串行进行以避免数据问题的操作。<br>
 */
@Slf4j
@SuppressWarnings("RedundantThrows")
public abstract class EdpWebSessionCommandIsolator extends EdpWebFilter {

    /**
     * Attribute name under which the acquired key travels from preHandle to afterCompletion.
     */
    private static final String SESSION_COMMAND_ISOLATION_KEY = EdpWebSessionCommandIsolator.class.getName();

    /**
     * 判断是否应该隔离指定的会话请求。
     *
     * @param request 当前请求
     * @return 如果应该隔离，则为 true，否则为 false
     */
    protected abstract boolean shouldIsolate(HttpServletRequest request);

    /**
     * 获取缓流键值。
     *
     * @param request 当前请求
     * @return 缓流键值
     */
    protected abstract String getThrottleKey(HttpServletRequest request);

    /**
     * 尝试开始隔离。
     *
     * @param key 当前请求的缓流键值
     * @return 拿到隔离后为 {@code true}， 否则为 {@code false}.
     */
    protected abstract boolean beginIsolatation(String key);

    /**
     * 结束隔离。
     *
     * @param key 当前请求的缓流键值
     */
    protected abstract void endIsolation(String key);

    @Override
    protected boolean preHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // 判断应该隔离，则加锁，直到本次请求处理后才解锁
        if (shouldIsolate(request)) {

            String key = getThrottleKey(request);

            // A busy key is answered with HTTP 102 and false instead of waiting for the holder to
            // finish.
            if (!beginIsolatation(key)) {
                if (log.isInfoEnabled()) {
                    log.info("[EDP-WEB] r-{} is still in processing...", request.getRequestURI());
                }
                response.setStatus(HttpStatus.PROCESSING.value()); // 102
                return false;
            }

            if (log.isTraceEnabled()) {
                log.trace("[EDP-WEB] r-{} begins processing...", request.getRequestURI());
            }

            // 缓存 Key，以便解锁
            request.setAttribute(SESSION_COMMAND_ISOLATION_KEY, key);

        }

        // Requests that are not isolated, or that now hold the key, continue with true.
        return true; // 继续

    }

    @Override
    protected void postHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // nothing to do
    }

    @Override
    protected void afterCompletion(HttpServletRequest request, HttpServletResponse response, Throwable exception) throws Exception {

        // 从请求域中获取 缓流 Key，以便解锁
        String key = (String) request.getAttribute(SESSION_COMMAND_ISOLATION_KEY);

        // The key is present only when preHandle acquired it, so a rejected or non-isolated
        // request never releases a lock held by another request.
        if (key != null) {

            // 清除缓流 Key，避免请求再次触发
            request.removeAttribute(SESSION_COMMAND_ISOLATION_KEY);

            // 结束会话独占执行
            endIsolation(key);

            if (log.isTraceEnabled()) {
                log.trace("[EDP-WEB] r-{} ends processing.", request.getRequestURI());
            }

        }

    }

}
