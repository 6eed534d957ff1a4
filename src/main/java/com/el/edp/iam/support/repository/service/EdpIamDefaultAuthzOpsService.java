/*
 * Thin service over one mapper for authorization admin: it reads domains, raabs, permissions,
 * roles and navigations, and replaces the raabs and navigations of a role and the roles and raabs
 * of a user. Each replace method clears the old links, inserts one row per code, then records an
 * audit entry for the role or user, all inside one transaction. Reads pass straight through,
 * except paging and role navigations, which each combine two queries.
 */
package com.el.edp.iam.support.repository.service;

import com.el.core.domain.PagingResult;
import com.el.edp.cds.spi.java.EdpDomain;
import com.el.edp.iam.api.java.EdpIamAuthzOpsService;
import com.el.edp.iam.api.java.EdpIamNavigation;
import com.el.edp.iam.api.rest.EdpIamPayloads;
import com.el.edp.iam.support.repository.mapper.EdpIamAuthzOpsMapper;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamPermEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRaabEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
public class EdpIamDefaultAuthzOpsService implements EdpIamAuthzOpsService {

    private final EdpIamAuthzOpsMapper authzOpsMapper;

    @Override
    public List<EdpDomain> getDomains() {
        return this.authzOpsMapper.getDomains();
    }

    @Override
    public List<EdpIamRaabEntity> getDomainRaabs(String dcode) {
        return this.authzOpsMapper.getDomainRaabs(dcode);
    }

    @Override
    public List<EdpIamPermEntity> getRaabPermissions(String raabCode) {
        return this.authzOpsMapper.getRaabPermissions(raabCode);
    }

    @Override
    public PagingResult<EdpIamRaabEntity> findRaabs(EdpIamPayloads.RaabQuery query) {
        // Rows and total count come from two separate queries that use the same query object.
        final List<EdpIamRaabEntity> rows = this.authzOpsMapper.findRaabs(query);
        final long count = this.authzOpsMapper.findRaabCount(query);
        return PagingResult.of(rows, count);
    }

    @Override
    public Set<EdpIamRaabEntity> getRoleRaabs(String roleCode) {
        return this.authzOpsMapper.getRoleRaabs(roleCode);
    }

    @Override
    @Transactional
    public void setRoleRaabs(String roleCode, Set<String> raabCodes) {
        // The old links are replaced, not merged: an empty set leaves the role with no raabs, and
        // because the input is a Set each code is added once.
        this.authzOpsMapper.clearRoleRaabs(roleCode);
        raabCodes.forEach(raabCode -> this.authzOpsMapper.addRoleRaab(roleCode, raabCode));
        this.authzOpsMapper.auditRole(roleCode);
    }

    @Override
    public List<EdpIamNavigation> getRoleNavigations(String roleCode) {
        // Returns the full navigation list, with each item marked checked when its code is among
        // the role's codes. For example, navigations A, B and C with role codes {B} leave only B
        // checked.
        final List<EdpIamNavigation> navs = this.authzOpsMapper.getNavigations();
        final Set<String> navCodes = this.authzOpsMapper.getRoleNavCodes(roleCode);
        for (EdpIamNavigation nav : navs) {
            nav.setChecked(navCodes.contains(nav.getCode()));
        }
        return navs;
    }

    @Override
    @Transactional
    public void setRoleNavigations(String roleCode, Set<String> navCodes) {
        this.authzOpsMapper.clearRoleNavs(roleCode);
        navCodes.forEach(navCode -> this.authzOpsMapper.addRoleNav(roleCode, navCode));
        this.authzOpsMapper.auditRole(roleCode);
    }

    @Override
    public Set<EdpIamRoleEntity> getUserRoles(final long userId) {
        return this.authzOpsMapper.getUserRoles(userId);
    }

    @Override
    @Transactional
    public void setUserRoles(final long userId, final Set<String> roleCodes) {
        // Same clear, add, audit order as the role methods, keyed by user id.
        this.authzOpsMapper.clearUserRoles(userId);
        roleCodes.forEach(roleCode -> this.authzOpsMapper.addUserRole(userId, roleCode));
        this.authzOpsMapper.auditUser(userId);
    }

    @Override
    public Set<EdpIamRaabEntity> getUserRaabs(long userId) {
        return this.authzOpsMapper.getUserRaabs(userId);
    }

    @Override
    @Transactional
    public void setUserRaabs(long userId, Set<String> raabCodes) {
        this.authzOpsMapper.clearUserRaabs(userId);
        raabCodes.forEach(raabCode -> this.authzOpsMapper.addUserRaab(userId, raabCode));
        this.authzOpsMapper.auditUser(userId);
    }

}
