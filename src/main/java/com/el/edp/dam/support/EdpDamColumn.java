/*
 * Column rule: a name, a value kind, and whether it applies to filters, creates and updates;
 * equality uses the name alone.
 */
package com.el.edp.dam.support;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "colName")
public class EdpDamColumn {

  private String colName;

  private ValType valType;

  private boolean onFilter;

  private boolean onCreate;

  private boolean onUpdate;

  public enum ValType {
    tid, uid, now
  }
}
