/*
 * Declares reading a user's navigations and applying authorization to a principal.
 */
package com.el.edp.iam.api.java;

import com.el.edp.iam.support.repository.account.EdpIamPrincipal;

import java.util.List;

public interface EdpIamAuthzService {

  List<EdpIamNavigation> getUserNavigations(long userId);

  void setPrincipalAuthorization(EdpIamPrincipal principal);
}
