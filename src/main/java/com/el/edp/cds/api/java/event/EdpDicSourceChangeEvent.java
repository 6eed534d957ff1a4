/*
 * Wraps a dictionary change as the topic of the generic object-change event type.
 */
package com.el.edp.cds.api.java.event;

import com.el.edp.util.EdpObjectChangeEvent;

/**
 * 数据字典更新事件。
 */
public class EdpDicSourceChangeEvent extends EdpObjectChangeEvent<EdpDicSourceChange> {

  public EdpDicSourceChangeEvent(EdpDicSourceChange topic) {
    super(topic);
  }
}
