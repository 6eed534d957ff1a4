/*
 * Functional callback with a single argumentless renew action that returns nothing.
 */
package com.el.edp.iam.api.java;

@FunctionalInterface
public interface EdpIamFilterTableRenewer {

  void renew();
}
