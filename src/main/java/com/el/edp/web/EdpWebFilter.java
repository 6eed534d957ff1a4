/*
 * Runs the subclass hooks around the rest of the filter chain, once per request. The failure seen
 * by preHandle, the chain or postHandle is remembered and passed to afterCompletion from the
 * finally block, and then rethrown.
 */
package com.el.edp.web;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 拦截器式的请求过滤器。<br>
 * preHandle 返回 false 时请求链中止；否则继续请求链并调用 postHandle；afterCompletion 总会被调用。
 */
public abstract class EdpWebFilter extends OncePerRequestFilter {

    protected abstract boolean preHandle(HttpServletRequest request, HttpServletResponse response) throws Exception;

    protected abstract void postHandle(HttpServletRequest request, HttpServletResponse response) throws Exception;

    protected abstract void afterCompletion(HttpServletRequest request, HttpServletResponse response, Throwable exception) throws Exception;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // Stays null both on success and when preHandle returns false, so afterCompletion then
        // gets null.
        Throwable failure = null;
        try {
            if (preHandle(request, response)) {
                filterChain.doFilter(request, response);
                // It is skipped when the chain throws, because control jumps straight to the catch
                // blocks.
                postHandle(request, response);
            }
        } catch (ServletException | IOException | RuntimeException | Error e) {
            failure = e;
            // Servlet, IO and unchecked failures, Errors included, propagate unchanged.
            throw e;
        } catch (Exception e) {
            failure = e;
            // Any other checked exception from a hook is wrapped, because this method may only
            // declare ServletException and IOException.
            throw new ServletException(e);
        } finally {
            // Like HandlerInterceptor.afterCompletion: its own failure is logged, not thrown.
            try {
                afterCompletion(request, response, failure);
            } catch (Exception e) {
                // This catch handles Exception only, so an Error from afterCompletion still
                // escapes and replaces any exception already in flight.
                logger.error("[EDP-WEB] afterCompletion failed.", e);
            }
        }
    }
}
