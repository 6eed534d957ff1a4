/*
 * Organization tree where roles are the only roots and users hang below a role, chosen by the
 * requested node type. Role type with no parent lists every role, and any other type with a parent
 * lists that role's users. Every other combination yields an empty list. User codes are ids, so
 * resolving a code returns just its parsed id.
 */
package com.el.edp.iam.support.repository.source;

import com.el.edp.cds.spi.java.org.EdpOrgNodeDef;
import com.el.edp.cds.spi.java.org.EdpOrgSource;
import com.el.edp.cds.spi.java.org.EdpOrgSourceMeta;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleSqlCriteria;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpIamUserOrgSource implements EdpOrgSource {

  private final EdpIamRoleMapper roleMapper;
  private final EdpIamUserMapper userMapper;

  @Override
  public EdpOrgSourceMeta getSourceMeta() {
    // Declares role as the parent node type and user as the node type this source resolves.
    return EdpOrgSourceMeta.of(EdpIamSources.ORG_IAM_USER, EdpIamOrgNode.TYPE_ROLE,
        EdpIamOrgNode.TYPE_USER);
  }

  @Override
  public List<? extends EdpOrgNodeDef> expandNodes(String pcode, String type) {
    if (EdpIamOrgNode.TYPE_ROLE.equals(type)) {
      if (pcode == null) {
        return this.roleMapper.findRoles(new EdpIamRoleSqlCriteria().withoutPaging()).stream()
            .map(EdpIamOrgNode::of)
            .collect(Collectors.toList());

      } else {
        // Roles have no role children here, so expanding a role-typed node with a parent gives
        // nothing.
        return Collections.emptyList();
      }

    } else {
      if (pcode != null) {
        return this.userMapper.getRoleUsers(pcode).stream()
            .map(u -> EdpIamOrgNode.of(pcode, u))
            .collect(Collectors.toList());
      }
    }
    return Collections.emptyList();
  }

  @Override
  public Set<Long> resolveUsers(String code) {
    try {
      // A code such as "42" yields {42}. A non-numeric code propagates NumberFormatException
      // unchanged.
      return Collections.singleton(Long.parseLong(code));
    } catch (NumberFormatException e) {
      throw e;
    }
  }
}
