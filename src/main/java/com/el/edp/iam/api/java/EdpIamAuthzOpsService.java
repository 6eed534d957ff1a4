/*
 * Declares admin operations over authorization data. These cover listing domains, the raab entries
 * of a domain and the permissions of a raab, and a paged raab search. They also cover getting and
 * setting a role's raab and navigation sets and a user's role and raab sets. Roles and raabs are
 * named by string ids, users by a long id.
 */
package com.el.edp.iam.api.java;

import com.el.core.domain.PagingResult;
import com.el.edp.cds.spi.java.EdpDomain;
import com.el.edp.iam.api.rest.EdpIamPayloads;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamPermEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRaabEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;

import java.util.List;
import java.util.Set;

public interface EdpIamAuthzOpsService {

  List<EdpDomain> getDomains();

  List<EdpIamRaabEntity> getDomainRaabs(String domain);

  List<EdpIamPermEntity> getRaabPermissions(String raabId);

  PagingResult<EdpIamRaabEntity> findRaabs(EdpIamPayloads.RaabQuery query);

  Set<EdpIamRaabEntity> getRoleRaabs(final String roleId);

  void setRoleRaabs(final String roleId,
                    final Set<String> raabIds);

  List<EdpIamNavigation> getRoleNavigations(final String roleId);

  void setRoleNavigations(final String roleId,
                          final Set<String> navigationIds);

  Set<EdpIamRoleEntity> getUserRoles(long userId);

  void setUserRoles(final long userId,
                    final Set<String> roleIds);

  Set<EdpIamRaabEntity> getUserRaabs(long userId);

  void setUserRaabs(final long userId,
                    final Set<String> raabIds);
}
