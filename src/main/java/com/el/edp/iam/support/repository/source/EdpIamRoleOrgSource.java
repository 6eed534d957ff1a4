/*
 * Exposes roles and their users as a two-level organization tree. A null parent code lists every
 * role without paging. Any other parent code is taken as a role code and lists that role's users
 * as child nodes. The type argument is not consulted. Resolving a code returns the ids of that
 * role's users.
 */
package com.el.edp.iam.support.repository.source;

import com.el.edp.cds.spi.java.org.EdpOrgNodeDef;
import com.el.edp.cds.spi.java.org.EdpOrgSource;
import com.el.edp.cds.spi.java.org.EdpOrgSourceMeta;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleSqlCriteria;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpIamRoleOrgSource implements EdpOrgSource {

  private final EdpIamRoleMapper roleMapper;
  private final EdpIamUserMapper userMapper;

  @Override
  public EdpOrgSourceMeta getSourceMeta() {
    return EdpOrgSourceMeta.of(EdpIamSources.ORG_IAM_ROLE, null,
        EdpIamOrgNode.TYPE_ROLE);
  }

  @Override
  public List<? extends EdpOrgNodeDef> expandNodes(String pcode, String type) {
    if (pcode == null) {
      return this.roleMapper.findRoles(new EdpIamRoleSqlCriteria().withoutPaging()).stream()
          .map(EdpIamOrgNode::of)
          .collect(Collectors.toList());

    } else {
      return this.userMapper.getRoleUsers(pcode).stream()
          .map(u -> EdpIamOrgNode.of(pcode, u))
          .collect(Collectors.toList());
    }
  }

  @Override
  public Set<Long> resolveUsers(String code) {
    // Duplicate user rows collapse in the set, so each member id appears once.
    return this.userMapper.getRoleUsers(code).stream()
        .map(EdpIamUserEntity::getId)
        .collect(Collectors.toSet());
  }
}
