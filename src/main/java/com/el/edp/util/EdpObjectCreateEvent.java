/*
 * Spring event whose source is the created object; getObject returns it cast to T.
 */
package com.el.edp.util;

import org.springframework.context.ApplicationEvent;

public abstract class EdpObjectCreateEvent<T> extends ApplicationEvent {

  protected EdpObjectCreateEvent(T object) {
    super(object);
  }

  @SuppressWarnings("unchecked")
  public T getObject() {
    return (T) getSource();
  }

}
