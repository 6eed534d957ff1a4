/*
 * Signals a change to one UDC definition, carrying only that definition's ID as the topic.
 */
package com.el.edp.cds.api.java.event;

import com.el.edp.util.EdpObjectChangeEvent;

public class EdpUdcSourceChangeEvent extends EdpObjectChangeEvent<String> {

  /**
   * 构造事件对象实例。
   *
   * @param defId UDC定义ID。
   */
  public EdpUdcSourceChangeEvent(String defId) {
    super(defId);
  }
}
