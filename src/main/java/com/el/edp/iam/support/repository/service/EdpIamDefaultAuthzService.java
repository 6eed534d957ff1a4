/*
 * Loads a user's navigations, and fills a principal's roles and permissions from the authorization
 * mapper.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamAuthzService;
import com.el.edp.iam.api.java.EdpIamNavigation;
import com.el.edp.iam.support.repository.account.EdpIamPrincipal;
import com.el.edp.iam.support.repository.mapper.EdpIamAuthzMapper;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class EdpIamDefaultAuthzService implements EdpIamAuthzService {

    private final EdpIamAuthzMapper authzMapper;

    @Override
    public List<EdpIamNavigation> getUserNavigations(long userId) {
        return this.authzMapper.getUserNavigations(userId);
    }

    @Override
    public void setPrincipalAuthorization(final EdpIamPrincipal principal) {
        final long userId = principal.getId();
        // Roles are set as the mapper returns them. Permissions are collected into a set, so a
        // permission string returned twice is kept once. The principal is logged at info level
        // only after both are set.
        principal.setRoles(this.authzMapper.getUserRoles(userId));
        principal.setPermissions(
                this.authzMapper.getUserPermissions(userId).stream()
                        .collect(Collectors.toSet())
        );
        log.info("[EDP-IAM] user authorization is READY: {}", principal);
    }

}
