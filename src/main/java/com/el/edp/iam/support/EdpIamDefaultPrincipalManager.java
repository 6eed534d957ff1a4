/*
 * Tracks which sessions belong to which user in one Redis sorted set per program, so that all of a
 * user's sessions can be found and ended. A successful login adds the session id, scored by the
 * user id. A destroyed HTTP session removes its id. Lookup reads the ids scored exactly at a user
 * id, and evict deletes each of those sessions through the Spring Session repository.
 */
package com.el.edp.iam.support;

import com.el.edp.EdpAppProperties;
import com.el.edp.iam.api.java.EdpIamPrincipalManager;
import com.el.edp.iam.spi.java.EdpIamLoginListener;
import com.el.edp.iam.spi.java.realm.EdpIamToken;
import com.el.edp.iam.support.repository.account.EdpIamPrincipal;

import java.util.Set;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import lombok.RequiredArgsConstructor;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.session.SessionRepository;

@RequiredArgsConstructor
public class EdpIamDefaultPrincipalManager implements EdpIamPrincipalManager, EdpIamLoginListener, HttpSessionListener {

    private static final Logger log = LoggerFactory.getLogger(EdpIamDefaultPrincipalManager.class);

    private final ApplicationContext applicationContext;

    private final EdpAppProperties appProperties;

    /**
     * The template is fetched from the context on each call rather than injected, so the Redis
     * template bean only has to exist when a method runs.
     */
    private StringRedisTemplate getRedisTemplate() {
        return applicationContext.getBean(StringRedisTemplate.class);
    }

    private String getRedisKey() {
        // There is one set per program id, e.g. progId crm gives the key
        // edp:iam:session_with_users:crm, so programs sharing one Redis keep separate entries.
        return "edp:iam:session_with_users:" + appProperties.getProgId();
    }

    @Override
    public void onSuccessfulLogin(EdpIamToken token, Subject subject) {
        EdpIamPrincipal principal = (EdpIamPrincipal) subject.getPrincipal();
        String sessionId = String.valueOf(subject.getSession().getId());
        // The member is the session id and the score is the user id; adding a session id that is
        // already present only replaces its score.
        getRedisTemplate().opsForZSet().add(getRedisKey(), sessionId, principal.getId());
    }

    @Override
    public void onFailedLogin(EdpIamToken token, AuthenticationException cause) {

    }

    @Override
    public void sessionCreated(HttpSessionEvent se) {

    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        // Removal uses the HTTP session id, so it matches only a member whose id equals the one
        // stored at login.
        String sessionId = se.getSession().getId();
        getRedisTemplate().opsForZSet().remove(getRedisKey(), sessionId);
    }

    @Override
    public Set<String> lookup(long userId) {
        // Equal min and max select only the members scored exactly userId, e.g. 42 to 42 returns
        // every session id stored at login for user 42.
        return this.getRedisTemplate().opsForZSet().rangeByScore(this.getRedisKey(), userId, userId);
    }

    @Override
    public void evict(long userId) {
        this.lookup(userId).forEach(sessionId -> {
            // The log line is written once per deleted session, and not at all when the user has
            // no sessions.
            applicationContext.getBean(SessionRepository.class).delete(sessionId);
            log.info("[EDP-IAM] user was EVICTED: {}", userId);
        });
    }
}
