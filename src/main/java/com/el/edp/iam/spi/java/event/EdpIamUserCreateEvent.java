/*
 * Wraps a newly created user entity as a create event for listeners of user creation.
 */
package com.el.edp.iam.spi.java.event;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;
import com.el.edp.util.EdpObjectCreateEvent;

/**
 * Defines user-create events.
 */
public class EdpIamUserCreateEvent extends EdpObjectCreateEvent<EdpIamUserEntity> {

  public EdpIamUserCreateEvent(EdpIamUserEntity newUser) {
    super(newUser);
  }

}
