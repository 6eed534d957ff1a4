/*
 * Declares looking up a set of strings for a user id and evicting that user.
 */
package com.el.edp.iam.api.java;

import java.util.Set;

public interface EdpIamPrincipalManager {

  Set<String> lookup(long userId);

  void evict(long userId);
}
