/*
 * Parses an UPDATE statement by taking the word before " SET " as the table. It places a setters
 * pin on the cursor, then the shared WHERE handling adds a filter pin for the same table.
 */
package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.parser.pin.EdpDamDmlActionPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlTable;

import java.util.regex.Pattern;

public class EdpDamDmlUpdateParser extends EdpDamSqlFilterParser {

  @Override
  public EdpDamDmlType getType() {
    return EdpDamDmlType.UPDATE;
  }

  @Override
  public void parse(EdpDamSqlBlockCursor cursor) {
    final EdpDamDmlTable table = parseTable(cursor);
    parseWhere(cursor, table);
  }

  /**
   * Matches any word followed by SET, so in " t SET " group 1 is "t".
   */
  private static final Pattern setterStmt
      = Pattern.compile("\\s(\\w+)\\s+SET\\s");

  private EdpDamDmlTable parseTable(EdpDamSqlBlockCursor cursor) {
    final EdpDamDmlTable table = cursor.next(setterStmt)
        .map(m -> EdpDamDmlTable.of(m.group(1)))
        .orElseThrow(() -> new IllegalArgumentException(
            "[EDP-DAM] ` <table> SET ` NOT FOUND."
        ));
    // Uses the offset minus one, unlike the insert columns pin, which uses the offset unchanged.
    EdpDamDmlActionPin pin = EdpDamDmlActionPin.of(
        EdpDamDmlActionPin.AtType.AT_SETTERS, table, cursor.getOffset() - 1
    );
    cursor.addPin(pin);
    return table;
  }
}
