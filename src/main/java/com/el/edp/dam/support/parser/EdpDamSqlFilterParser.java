/*
 * Base for parsers that add a WHERE filter pin. parseWhere asks the cursor for the next statement
 * word that filterPinConcerned accepts and builds a pin at that statement's end. When there is no
 * such word, it pins at the current offset instead. Subclasses may override filterPinConcerned to
 * accept other words.
 */
package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.parser.pin.EdpDamDmlFilterPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlTable;

public abstract class EdpDamSqlFilterParser implements EdpDamDmlParser {

  protected boolean filterPinConcerned(String stmt) {
    return EdpDamDmlFilterPin.isWhereStmt(stmt);
  }

  protected final void parseWhere(EdpDamSqlBlockCursor cursor,
                                  EdpDamDmlTable table) {
    EdpDamDmlFilterPin pin = cursor.nextStmt(this::filterPinConcerned)
        .map(stmt -> EdpDamDmlFilterPin.wherePinOf(
            table, stmt, cursor.getStmtEnd()
        ))
        .orElseGet(() -> EdpDamDmlFilterPin.of(
            EdpDamDmlFilterPin.AtType.AT_WHERE, table, cursor.getOffset(), false
        ));
    cursor.addPin(pin);
  }
}
