/*
 * Functional interface that supplies a list of EdpIamRule filters.
 */
package com.el.edp.iam.support.shiro.filter.rule;

import java.util.List;

@SuppressWarnings("unused")
@FunctionalInterface
public interface EdpIamRuleProvider {

  List<EdpIamRule> filters();

}
