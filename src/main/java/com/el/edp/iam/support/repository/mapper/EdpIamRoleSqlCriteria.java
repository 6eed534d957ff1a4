/*
 * Carries the role-listing filters and the paging settings inherited from PagingQuery; a null
 * filter means no restriction.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.core.domain.PagingQuery;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@ApiModel("角色管理查询条件")
public class EdpIamRoleSqlCriteria extends PagingQuery {

    @ApiModelProperty("模糊匹配：代码、名称")
    private String nameLike;

    @ApiModelProperty("是否是显示定制的角色(默认为null，表示全显示)")
    private Boolean custom;

    @ApiModelProperty("是否是显示禁用的角色(null表示全显示)")
    private Boolean disabled;

    /**
     * Sets the limit to 0 and returns the same object, so it can be passed straight to findRoles.
     */
    public EdpIamRoleSqlCriteria withoutPaging() {
        setLimit(0);
        return this;
    }

    public boolean notPaging() {
        // A negative limit also counts as unpaged.
        return this.getLimit() <= 0;
    }

}
