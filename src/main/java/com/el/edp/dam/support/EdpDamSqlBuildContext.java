package com.el.edp.dam.support;

import com.el.edp.dam.support.parser.pin.EdpDamSqlPart;

public interface EdpDamSqlBuildContext {

  String getMid();

  StringBuilder getBuf();

  /**
   * Returns a slice of the SQL text; the part overload passes from 0.
   */
  String getSqlPart(int base, int from, int to);

  default String getSqlPart(EdpDamSqlPart part) {
    return getSqlPart(part.getOffset(), 0, part.getLength());
  }

}
