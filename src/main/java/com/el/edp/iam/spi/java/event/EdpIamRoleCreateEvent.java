/*
 * Wraps a newly created role entity as a create event for listeners of role creation.
 */
package com.el.edp.iam.spi.java.event;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;
import com.el.edp.util.EdpObjectCreateEvent;

/**
 * Defines role-create events.
 */
public class EdpIamRoleCreateEvent extends EdpObjectCreateEvent<EdpIamRoleEntity> {

  public EdpIamRoleCreateEvent(EdpIamRoleEntity newRole) {
    super(newRole);
  }

}
