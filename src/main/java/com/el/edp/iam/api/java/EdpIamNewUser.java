package com.el.edp.iam.api.java;

import io.swagger.annotations.ApiModel;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * User to be created, with the raw password; the password never appears in toString.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true, exclude = "password")
@ApiModel("[IAM] 新建用户")
public class EdpIamNewUser extends EdpIamUserInfo {

    /**
     * Required; equals and hashCode still include it, only toString leaves it out.
     */
    @NotNull
    private String password;

    /**
     * Its generated getter overrides getType, which returns null in the parent.
     */
    private String type;
}
