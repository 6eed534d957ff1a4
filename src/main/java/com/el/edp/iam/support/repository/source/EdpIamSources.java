/*
 * Cache and source names. The user and role cache names equal the matching organization source
 * ids.
 */
package com.el.edp.iam.support.repository.source;

public abstract class EdpIamSources {

  public static final String CNS_IAM_USER = "edp.iam.user";

  public static final String CNS_IAM_ROLE = "edp.iam.role";

  public static final String ORG_IAM_USER = "edp.iam.user";

  public static final String ORG_IAM_ROLE = "edp.iam.role";
}
