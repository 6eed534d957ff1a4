/*
 * Parses a DELETE statement by finding the table after " FROM " through the cursor. It then passes
 * that table to the shared WHERE handling, which adds a filter pin on the cursor.
 */
package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.parser.pin.EdpDamDmlTable;

import java.util.regex.Pattern;

public class EdpDamDmlDeleteParser extends EdpDamSqlFilterParser {

  @Override
  public EdpDamDmlType getType() {
    return EdpDamDmlType.DELETE;
  }

  @Override
  public void parse(EdpDamSqlBlockCursor cursor) {
    final EdpDamDmlTable table = parseTable(cursor);
    parseWhere(cursor, table);
  }

  private static final Pattern fromStmt
      = Pattern.compile("\\sFROM\\s+(\\w+)");

  /**
   * Throws IllegalArgumentException when cursor.next finds no FROM match, so parseWhere is never
   * reached.
   */
  private EdpDamDmlTable parseTable(EdpDamSqlBlockCursor cursor) {
    return cursor.next(fromStmt)
        .map(m -> EdpDamDmlTable.of(m.group(1)))
        .orElseThrow(() -> new IllegalArgumentException(
            "[EDP-DAM] ` FROM <table>` NOT FOUND."
        ));
  }
}
