/*
 * Query parameters for the admin user search, bound from the request and passed to the service;
 * they add name, disabled-state and role filters to the fields inherited from PagingQuery.
 */
package com.el.edp.iam.api.java;

import com.el.core.domain.PagingQuery;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Collections;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 用户管理查询条件对象。
 */
@ApiModel(value = "用户管理查询条件")
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class EdpIamUserQuery extends PagingQuery {

    @ApiModelProperty(value = "模糊匹配：显示名、登录名、邮箱、电话")
    private String nameLike;

    @ApiModelProperty(value = "控制禁用的账号的显示(null表示全显示)")
    private Boolean disabled;

    /**
     * Defaults to an empty set, so leaving out the parameter gives an empty set rather than null.
     */
    @ApiModelProperty(value = "角色过滤")
    private Set<String> roleCodes = Collections.emptySet();

    @ApiModelProperty(value = "拥有所有指定的角色，反之只要有一个即可")
    private boolean allRoles;

}
