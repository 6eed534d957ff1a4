/*
 * Request bodies of the IAM operation endpoints, as static nested classes: a paged capability
 * query and the create and update forms of a role. Both role forms require a name of at least one
 * character, and each turns into an EdpIamRoleEntity through toEntity.
 */
package com.el.edp.iam.api.rest;

import com.el.core.domain.PagingQuery;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Request payloads of the IAM operation endpoints.
 */
public abstract class EdpIamPayloads {

    /**
     * Paging fields come from PagingQuery; callSuper makes equals, hashCode and toString include
     * them.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    @ToString(callSuper = true)
    @ApiModel("能力查询条件")
    public static class RaabQuery extends PagingQuery {

        @ApiModelProperty("领域代码")
        private String dcode;

        @ApiModelProperty("模糊匹配：代码、名称")
        private String nameLike;
    }

    @Data
    @ApiModel("新建角色")
    public static class RoleCreate {

        @ApiModelProperty("编码")
        @NotNull
        @Size(min = 1)
        private String code;

        @ApiModelProperty("名称")
        @NotNull
        @Size(min = 1)
        private String name;

        @ApiModelProperty("描述")
        private String remark;

        /**
         * Only code, name and remark are set on the new entity.
         */
        public EdpIamRoleEntity toEntity() {
            final EdpIamRoleEntity entity = new EdpIamRoleEntity();
            entity.setCode(code);
            entity.setName(name);
            entity.setRemark(remark);
            return entity;
        }
    }

    @Data
    @ApiModel("更新角色")
    public static class RoleUpdate {

        @ApiModelProperty("名称")
        @NotNull
        @Size(min = 1)
        private String name;

        @ApiModelProperty("描述")
        private String remark;

        /**
         * The body carries no code, so the role to update is named by the caller.
         */
        public EdpIamRoleEntity toEntity(String code) {
            final EdpIamRoleEntity entity = new EdpIamRoleEntity();
            entity.setCode(code);
            entity.setName(name);
            entity.setRemark(remark);
            return entity;
        }
    }
}
