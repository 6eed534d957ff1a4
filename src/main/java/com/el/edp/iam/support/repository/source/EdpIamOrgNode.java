/*
 * Node of the role/user organization tree. A role node has no parent code, and a user node carries
 * its role's code as parent. Code and name come from the wrapped entity, which must not be null.
 * Equality and hash use only the entity, so two nodes wrapping equal entities compare equal even
 * under different parents.
 */
package com.el.edp.iam.support.repository.source;

import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.cds.spi.java.org.EdpOrgNodeDef;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Optional;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Builder
@EqualsAndHashCode(of = "entity")
@ApiModel("[EDP-CDS] 组织树节点")
public final class EdpIamOrgNode implements EdpOrgNodeDef {

  public static final String TYPE_ROLE = "iam:role";

  public static final String TYPE_USER = "iam:user";

  @ApiModelProperty("父节点代码")
  private final String pcode;

  @ApiModelProperty("节点类型")
  private final String type;

  @ApiModelProperty("节点实体")
  private final EdpCdsDef entity;

  @Override
  public Optional<String> getPcode() {
    // A missing parent code, as on role nodes, becomes an empty Optional, which marks a root.
    return Optional.ofNullable(this.pcode);
  }

  @Override
  public String getCode() {
    return this.entity.getCode();
  }

  @Override
  public String getName() {
    return this.entity.getName();
  }

  public static EdpIamOrgNode of(EdpIamRoleEntity roleEntity) {
    return EdpIamOrgNode.builder()
        .type(TYPE_ROLE)
        .entity(roleEntity)
        .build();
  }

  public static EdpIamOrgNode of(String roleCode, EdpIamUserEntity userEntity) {
    return EdpIamOrgNode.builder()
        .pcode(roleCode)
        .type(TYPE_USER)
        .entity(userEntity)
        .build();
  }
}
