/*
 * Holds a signed-in user's info, extension data, roles and permission objects, adapting them to
 * the inherited user-info and permission accessors. Info and extInfo are fixed when of() builds
 * the object. Roles and permissions start empty and are replaced through the Lombok setters.
 * Equality rests only on info.
 */
package com.el.edp.iam.support.repository.account;

import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcPrincipal;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import org.apache.shiro.authz.Permission;

/**
 * [EDP-IAM] User Shiro Context Info.
 */
@ApiModel("[EDP-IAM] 用户会话上下文信息")
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(of = "info")
@RequiredArgsConstructor(staticName = "of")
public class EdpIamPrincipal extends EdpIamOidcPrincipal {

    @ApiModelProperty("用户信息")
    private final EdpIamUser info;

    @ApiModelProperty("用户扩展信息")
    private final Serializable extInfo;

    @ApiModelProperty("用户拥有的的角色集")
    private Set<String> roles = Collections.emptySet();

    /**
     * Permission checks see only this object set, because the string form throws.
     */
    @ApiModelProperty("用户拥有的的许可集")
    private Set<Permission> permissions = Collections.emptySet();

    /**
     * {@inheritDoc}
     */
    @Override
    @JsonIgnore
    public EdpIamUser getUserInfo() {
        // Excluded from JSON because the same user is already written out through info.
        return this.getInfo();
    }

    /**
     * {@inheritDoc}
     */
    @JsonIgnore
    @Override
    public Collection<Permission> getObjectPermissions() {
        // Returns the field itself, not a copy.
        return permissions;
    }

    @JsonIgnore
    @Override
    public Collection<String> getStringPermissions() {
        throw new AssertionError("[EDP-DEV] Only `getObjectPermissions` is supported.");
    }

}
