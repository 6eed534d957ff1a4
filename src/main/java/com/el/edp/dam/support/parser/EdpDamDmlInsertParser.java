/*
 * Parses an INSERT statement by finding " INTO <table> (", pinning the column-list position, then
 * looking for ") VALUES (" and pinning the values position. Both pins go onto the cursor with the
 * same table. parseTable must run first because parseValues uses the table it returns.
 */
package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.parser.pin.EdpDamDmlActionPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlTable;

import java.util.regex.Pattern;

public class EdpDamDmlInsertParser implements EdpDamDmlParser {

  @Override
  public EdpDamDmlType getType() {
    return EdpDamDmlType.INSERT;
  }

  @Override
  public void parse(EdpDamSqlBlockCursor cursor) {
    final EdpDamDmlTable table = parseTable(cursor);
    parseValues(cursor, table);
  }

  private static final Pattern intoStmt
      = Pattern.compile("\\sINTO\\s+(\\w+)\\s*\\(");

  private EdpDamDmlTable parseTable(EdpDamSqlBlockCursor cursor) {
    // When the INTO clause is not found this throws, so no pins are added at all.
    final EdpDamDmlTable table = cursor.next(intoStmt)
        .map(m -> EdpDamDmlTable.of(m.group(1)))
        .orElseThrow(() -> new IllegalArgumentException(
            "[EDP-DAM] ` INTO <table> (` NOT FOUND."
        ));
    // Read right after next(intoStmt), so the pin records whatever offset that match left on the
    // cursor.
    final EdpDamDmlActionPin colsPin = EdpDamDmlActionPin.of(
        EdpDamDmlActionPin.AtType.AT_COLUMNS, table, cursor.getOffset()
    );
    cursor.addPin(colsPin);
    return table;
  }

  private static final Pattern valsStmt
      = Pattern.compile("\\)\\s*VALUES\\s*\\(");

  private void parseValues(EdpDamSqlBlockCursor cursor, EdpDamDmlTable table) {
    // A missing VALUES clause is not an error: unlike a missing INTO, it just adds no values pin.
    cursor.next(valsStmt)
        .map(m -> EdpDamDmlActionPin.of(
            EdpDamDmlActionPin.AtType.AT_VALUES, table, cursor.getOffset()
        ))
        .ifPresent(cursor::addPin);
  }
}
