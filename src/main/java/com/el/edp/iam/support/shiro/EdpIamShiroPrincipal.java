package com.el.edp.iam.support.shiro;

import java.security.Principal;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;

/**
 * The principal carries its own roles and permissions, so authorization needs no realm lookup.
 */
public interface EdpIamShiroPrincipal extends Principal, AuthorizationInfo {

    default boolean hasRole(String role) {
        return getRoles().contains(role);
    }

    default boolean hasPermission(Permission permission) {
        // Granted when a held permission implies it, as in Shiro's realms.
        return getObjectPermissions().stream().anyMatch(held -> held.implies(permission));
    }

}
