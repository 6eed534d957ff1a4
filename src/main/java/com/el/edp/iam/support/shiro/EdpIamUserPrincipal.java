/*
 * User principal that either wraps user info or, when that info is null, stands for a daemon
 * identity with id 0. The shared DAEMON_PRINCIPAL is such a daemon with no roles or permissions.
 */
package com.el.edp.iam.support.shiro;

import com.el.edp.iam.api.java.EdpIamUser;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import org.apache.shiro.authz.Permission;

public interface EdpIamUserPrincipal extends EdpIamShiroPrincipal {

    long DAEMON_USER_ID = 0;

    EdpIamUser getUserInfo();

    Serializable getExtInfo();

    /**
     * JsonIgnore keeps these derived flags out of Jackson output, while getId stays serialized.
     */
    @JsonIgnore
    default boolean isDaemon() {
        return getUserInfo() == null;
    }

    @JsonIgnore
    default boolean isUser() {
        return getUserInfo() != null;
    }

    default Long getId() {
        return isUser() ? getUserInfo().getId() : DAEMON_USER_ID;
    }

    @JsonIgnore
    @Override
    default String getName() {
        // The name is the id in decimal: user id 42 gives "42", and a daemon gives "0".
        return String.valueOf(getId());
    }

    // principal without user info, holding no roles or permissions
    EdpIamUserPrincipal DAEMON_PRINCIPAL = new EdpIamUserPrincipal() {
        @Override
        public Collection<String> getRoles() {
            return Collections.emptyList();
        }

        @Override
        public Collection<String> getStringPermissions() {
            return Collections.emptyList();
        }

        @Override
        public Collection<Permission> getObjectPermissions() {
            return Collections.emptyList();
        }

        @Override
        public EdpIamUser getUserInfo() {
            // A null user info is what makes this principal a daemon.
            return null;
        }

        @Override
        public Serializable getExtInfo() {
            return null;
        }
    };
}
