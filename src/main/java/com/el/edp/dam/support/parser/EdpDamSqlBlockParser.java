/*
 * Single-method contract: a parser works on an SQL block through the cursor it is given.
 */
package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;

public interface EdpDamSqlBlockParser {

  void parse(EdpDamSqlBlockCursor cursor);
}
