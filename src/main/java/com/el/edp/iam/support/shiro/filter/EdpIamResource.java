package com.el.edp.iam.support.shiro.filter;

import lombok.Data;

/**
 * A PS_IAM_RES row: the Ant path pattern guarded by the resource code.
 */
@Data
public class EdpIamResource {

  private String dcode;

  private String code;

  private String name;

  private String path;
}
