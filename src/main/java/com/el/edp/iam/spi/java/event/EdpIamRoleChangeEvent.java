/*
 * Builds role change events keyed by role code; the private constructor leaves the two factories
 * as the only way to choose between an update and a delete.
 */
package com.el.edp.iam.spi.java.event;

import com.el.edp.util.EdpObjectChangeEvent;

/**
 * Defines role change events, including role update and role delete events.
 */
public class EdpIamRoleChangeEvent extends EdpObjectChangeEvent<String> {

  private EdpIamRoleChangeEvent(final String roleCode, final boolean isDelete) {
    super(roleCode, isDelete, false);
  }

  public static EdpIamRoleChangeEvent roleChangeEvent(String roleCode) {
    return new EdpIamRoleChangeEvent(roleCode, false);
  }

  public static EdpIamRoleChangeEvent roleDeleteEvent(String roleCode) {
    return new EdpIamRoleChangeEvent(roleCode, true);
  }

}
