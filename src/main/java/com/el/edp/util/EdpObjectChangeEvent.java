package com.el.edp.util;

import org.springframework.context.ApplicationEvent;

import lombok.Getter;

/**
 * The changed object is held as the event source. The two flags tell an update from a physical or
 * logical delete.
 */
@Getter
public abstract class EdpObjectChangeEvent<T> extends ApplicationEvent {

  /**
   * Whether the object was deleted.
   */
  private final boolean deleted;

  /**
   * Is this really a logical deletion, <code>false</code> for physical deletion, <code>true</code> for logical deletion.
   */
  private final boolean logical;

  protected EdpObjectChangeEvent(final T change, final boolean deleted, final boolean logical) {
    super(change);
    this.deleted = deleted;
    this.logical = logical;
  }

  protected EdpObjectChangeEvent(final T change) {
    // A plain change, which is neither deleted nor logical.
    this(change, false, false);
  }

  @SuppressWarnings("unchecked")
  public T getChange() {
    // The cast is unchecked, which holds because the constructor only takes a T.
    return (T) getSource();
  }

}
