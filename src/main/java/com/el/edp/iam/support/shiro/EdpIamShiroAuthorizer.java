/*
 * Answers Shiro's role and permission queries from the subject's primary principal alone, without
 * consulting realms. Every query casts that principal to EdpIamShiroPrincipal, so a subject whose
 * primary principal is another type fails with a ClassCastException. Object permissions go through
 * the principal's implies-based check, while string permissions go through imples, whose behaviour
 * depends on whether a PermissionResolver was supplied. The check methods build on the boolean
 * queries and throw UnauthorizedException at the first failure. The array forms return one result
 * per input, in input order.
 */
package com.el.edp.iam.support.shiro;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.Authorizer;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.authz.permission.PermissionResolver;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdpIamShiroAuthorizer implements Authorizer {

    private static final Logger log = LoggerFactory.getLogger(EdpIamShiroAuthorizer.class);

    /**
     * May be null; a null resolver switches string permissions to exact literal matching against
     * the principal's string permissions.
     */
    private final PermissionResolver permissionResolver;

    private EdpIamShiroPrincipal getPrimaryPrincipal(PrincipalCollection principals) {
        return (EdpIamShiroPrincipal) principals.getPrimaryPrincipal();
    }

    // Resolves the string to an object permission when a resolver is present, else matches it literally
    private boolean imples(EdpIamShiroPrincipal principal, String permission) {
        if (permissionResolver != null) {
            // The resolved permission is checked with Shiro's implies, as object permissions are.
            return principal.hasPermission(permissionResolver.resolvePermission(permission));
        } else {
            // In literal mode only equal strings match: a held "user:*" does not grant
            // "user:read", and "user:read" does not grant "user:read:1".
            return principal.getStringPermissions().contains(permission);
        }
    }

    @Override
    public boolean isPermitted(PrincipalCollection principals, String permission) {
        EdpIamShiroPrincipal principal = getPrimaryPrincipal(principals);
        boolean result = imples(principal, permission);
        log.trace("[EDP-IAM] {} isPermitted {} ? {}", principal, permission, result);
        return result;
    }

    @Override
    public boolean isPermitted(PrincipalCollection principals, Permission permission) {
        EdpIamShiroPrincipal principal = getPrimaryPrincipal(principals);
        // The resolver is skipped entirely here: the given object is tested by implies against
        // each held object permission.
        boolean result = principal.hasPermission(permission);
        log.trace("[EDP-IAM] {} isPermitted {} ? {}", principal, permission, result);
        return result;
    }

    @Override
    public boolean[] isPermitted(PrincipalCollection principals, String... permissions) {
        // A null or empty request yields an empty array without touching the principal, so no cast
        // happens.
        if (permissions == null || permissions.length <= 0) {
            return new boolean[0];
        }
        EdpIamShiroPrincipal principal = getPrimaryPrincipal(principals);
        boolean[] results = new boolean[permissions.length];
        int i = 0;
        for (String permission : permissions) {
            // The index keeps results aligned with the request: asking for ["a", "b"] when only
            // "a" is granted gives [true, false].
            results[i++] = imples(principal, permission);
        }
        log.trace("[EDP-IAM] {} isPermitted {} ? {}", principal, Arrays.toString(permissions), Arrays.toString(results));
        return results;
    }

    @Override
    public boolean[] isPermitted(PrincipalCollection principals, List<Permission> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return new boolean[0];
        }
        EdpIamShiroPrincipal principal = getPrimaryPrincipal(principals);
        boolean[] results = new boolean[permissions.size()];
        int i = 0;
        for (Permission permission : permissions) {
            results[i++] = principal.hasPermission(permission);
        }
        log.trace("[EDP-IAM] {} isPermitted {} ? {}", principal, permissions, Arrays.toString(results));
        return results;
    }

    @Override
    public boolean isPermittedAll(PrincipalCollection principals, String... permissions) {
        // With nothing to check, the subject counts as permitted all of them.
        if (permissions == null || permissions.length <= 0) {
            return true;
        }
        EdpIamShiroPrincipal principal = getPrimaryPrincipal(principals);
        // allMatch stops at the first permission that is not implied, so later strings are never
        // resolved.
        return Stream.of(permissions).allMatch(permission -> imples(principal, permission));
    }

    @Override
    public boolean isPermittedAll(PrincipalCollection principals, Collection<Permission> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return true;
        }
        EdpIamShiroPrincipal principal = getPrimaryPrincipal(principals);
        return permissions.stream().allMatch(principal::hasPermission);
    }

    @Override
    public void checkPermission(PrincipalCollection principals, String permission) throws AuthorizationException {
        // Going through isPermitted means checks get the same trace log and the same choice
        // between resolver and literal matching.
        if (!isPermitted(principals, permission)) {
            throw new UnauthorizedException("[EDP-IAM] Subject does not have permission [" + permission + "]");
        }
    }

    @Override
    public void checkPermission(PrincipalCollection principals, Permission permission) throws AuthorizationException {
        if (!isPermitted(principals, permission)) {
            throw new UnauthorizedException("[EDP-IAM] Subject does not have permission [" + permission + "]");
        }
    }

    @Override
    public void checkPermissions(PrincipalCollection principals, String... permissions) throws AuthorizationException {
        // A null array checks nothing and passes; otherwise the first missing permission throws
        // and the remaining ones are not checked.
        if (permissions != null) {
            for (String permission : permissions) {
                checkPermission(principals, permission);
            }
        }
    }

    @Override
    public void checkPermissions(PrincipalCollection principals, Collection<Permission> permissions)
            throws AuthorizationException {
        if (permissions != null) {
            for (Permission permission : permissions) {
                checkPermission(principals, permission);
            }
        }
    }

    @Override
    public boolean hasRole(PrincipalCollection principals, String roleIdentifier) {
        EdpIamShiroPrincipal principal = getPrimaryPrincipal(principals);
        // Roles match by exact string membership in the principal's role collection.
        boolean result = principal.hasRole(roleIdentifier);
        log.trace("[EDP-IAM] {} hasRole {} ? {}", principal, roleIdentifier, result);
        return result;
    }

    @Override
    public boolean hasAllRoles(PrincipalCollection principals, Collection<String> roleIdentifiers) {
        // As with permissions, an empty role list counts as having all roles.
        if (roleIdentifiers == null || roleIdentifiers.isEmpty()) {
            return true;
        }
        EdpIamShiroPrincipal principal = getPrimaryPrincipal(principals);
        boolean result = roleIdentifiers.stream().allMatch(principal::hasRole);
        log.trace("[EDP-IAM] {} hasAllRoles {} ? {}", principal, roleIdentifiers, result);
        return result;
    }

    @Override
    public boolean[] hasRoles(PrincipalCollection principals, List<String> roleIdentifiers) {
        // Null or empty input gives an empty array; otherwise there is one flag per role in list
        // order, so ["admin", "guest"] for a principal holding only "guest" gives [false, true].
        if (roleIdentifiers == null || roleIdentifiers.isEmpty()) {
            return new boolean[0];
        }
        EdpIamShiroPrincipal principal = getPrimaryPrincipal(principals);
        boolean[] results = new boolean[roleIdentifiers.size()];
        int i = 0;
        for (String role : roleIdentifiers) {
            results[i++] = principal.hasRole(role);
        }
        log.trace("[EDP-IAM] {} hasRoles {} ? {}", principal, roleIdentifiers, Arrays.toString(results));
        return results;
    }

    @Override
    public void checkRole(PrincipalCollection principals, String roleIdentifier) throws AuthorizationException {
        if (!hasRole(principals, roleIdentifier)) {
            throw new UnauthorizedException("Subject does not have role [" + roleIdentifier + "]");
        }
    }

    @Override
    public void checkRoles(PrincipalCollection principals, Collection<String> roleIdentifiers)
            throws AuthorizationException {
        // A null collection passes unchecked; the first role the subject lacks throws and stops
        // the loop.
        if (roleIdentifiers != null) {
            for (String role : roleIdentifiers) {
                checkRole(principals, role);
            }
        }
    }

    @Override
    public void checkRoles(PrincipalCollection principals, String... roleIdentifiers) throws AuthorizationException {
        if (roleIdentifiers != null) {
            for (String role : roleIdentifiers) {
                checkRole(principals, role);
            }
        }
    }

    /**
     * The resolver is fixed at construction; the security manager passes in the Spring
     * PermissionResolver bean.
     */
    public EdpIamShiroAuthorizer(final PermissionResolver permissionResolver) {
        this.permissionResolver = permissionResolver;
    }
}
