package com.el.edp.dam.support;

import com.el.edp.dam.support.parser.pin.EdpDamSqlPart;

public interface EdpDamSqlBuildContext {

  String getMid();

  StringBuilder getBuf();

  /**
   * Returns a slice of the SQL text; the part overload passes base 0.
   */
  String getSqlPart(int offset, int base, int length);

  default String getSqlPart(EdpDamSqlPart part) {
    return getSqlPart(part.getOffset(), 0, part.getLength());
  }

}
