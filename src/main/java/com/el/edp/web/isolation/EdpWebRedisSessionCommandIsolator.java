/*
 * Serializes command requests per session and URI through a Redis key whose value is the lock's
 * expiry time in milliseconds. The strategy decides which requests are isolated and supplies the
 * timeout. The key, built from program id, session id and URI, is locked when handling begins and
 * deleted when it ends. A later request can take over a lock left past its stored expiry.
 */
package com.el.edp.web.isolation;

import com.el.edp.EdpAppProperties;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.redis.core.BoundValueOperations;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 基于 Redis 的会话请求隔离器。
 */
@Slf4j
@AllArgsConstructor
public class EdpWebRedisSessionCommandIsolator extends EdpWebSessionCommandIsolator {

    private final EdpAppProperties appProperties;
    private final RedisTemplate<Object, Object> redisTemplate;
    private final EdpWebSessionCommandIsolationStrategy throttleStrategy;

    @Override
    protected boolean shouldIsolate(HttpServletRequest request) {
        return throttleStrategy.shouldIsolate(request);
    }

    @Override
    protected String getThrottleKey(HttpServletRequest request) {
        // The same session and URI share a key, so two different URIs in one session do not block
        // each other; getSession() creates a session when the request has none.
        return appProperties.getProgId()
                + ":edp.session_command_isolation:" + request.getSession().getId()
                + ":" + request.getRequestURI();
    }

    @Override
    protected boolean beginIsolatation(String key) {
        return lock(key, throttleStrategy.getIsolationTimeout());
    }

    @Override
    protected void endIsolation(String key) {
        unlock(key);
    }

    private boolean lock(String key, long timeoutSeconds) {

        log.trace("[EDP-WEB] LOCK `{}` for {}s ...", key, timeoutSeconds);
        BoundValueOperations<Object, Object> ops = redisTemplate.boundValueOps(key);

        final long now = System.currentTimeMillis();

        // 尝试设值成功，则说明没有会话占用
        if (ops.setIfAbsent(now + TimeUnit.SECONDS.toMillis(timeoutSeconds) + 1)) {
            // The Redis TTL also frees the key if unlock never runs.
            ops.expire(timeoutSeconds, TimeUnit.SECONDS);
            log.trace("[EDP-WEB] LOCKED.");
            return true;
        }

        // 否则，根据 值（即过期时间）可确定是否被占用
        // A key gone since setIfAbsent (unlocked or expired) reads as null, i.e. as expired.
        final Object held = ops.get();
        final long exp = held == null ? 0 : (long) held;
        // With a 30s timeout, a lock taken at 1000 ms stores 31001. A request at 20000 fails,
        // while one at 40000 sees 31001 < 40000 and tries to take over.
        if (exp < now) {
            Object old = ops.getAndSet(now + TimeUnit.SECONDS.toMillis(timeoutSeconds) + 1);
            // getAndSet returns the value it replaced, and this caller wins only if that value was
            // also absent or expired. Of two callers racing on a stale lock, the second sees the
            // first's fresh expiry and fails.
            if (old == null || (long) old < now) {
                ops.expire(timeoutSeconds, TimeUnit.SECONDS);
                log.trace("[EDP-WEB] LOCKED: `{} < {}` is true", exp, now);
                return true;
            }
        }

        log.trace("[EDP-WEB] LOCK FAILED: `{} < {}` is false", exp, now);
        return false;
    }

    private void unlock(String key) {
        // Deletes the key whatever value it holds.
        redisTemplate.delete(key);
        log.trace("[EDP-WEB] UNLOCKED: {}", key);
    }

}
