package com.el.edp.iam.api.java;

import io.swagger.annotations.ApiModel;

import lombok.Data;

/**
 * One PS_IAM_NAV entry; checked tells whether a role holds it.
 */
@Data
@ApiModel("[IAM] 导航")
public class EdpIamNavigation {

    private String tcode;

    private String code;

    private String name;

    private String pcode;

    /**
     * Both flags are primitives, so they read false when not set.
     */
    private boolean menu;

    private boolean checked;
}
