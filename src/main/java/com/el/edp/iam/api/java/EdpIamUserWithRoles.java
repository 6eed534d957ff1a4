package com.el.edp.iam.api.java;

import com.el.edp.cds.spi.java.EdpCdsDef;

import java.util.Set;

/**
 * 带角色的用户信息。
 */
public interface EdpIamUserWithRoles extends EdpIamUser {

    /**
     * 获得用户角色。
     *
     * @return 角色定义
     */
    Set<EdpCdsDef> getRoles();

}
