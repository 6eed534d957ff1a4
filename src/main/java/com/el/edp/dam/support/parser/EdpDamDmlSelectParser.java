package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.parser.pin.EdpDamDmlFilterPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlTable;
import com.el.edp.dam.support.parser.pin.EdpDamSqlPart;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a SELECT: the FROM table with its optional alias, any JOINs, then the WHERE pin for the
 * FROM table.
 */
public class EdpDamDmlSelectParser extends EdpDamSqlFilterParser {

  private static final Logger log = LoggerFactory.getLogger(EdpDamDmlSelectParser.class);

  @Override
  public EdpDamDmlType getType() {
    return EdpDamDmlType.SELECT;
  }

  @Override
  public void parse(EdpDamSqlBlockCursor cursor) {
    // Without a FROM match the block is still scanned for joins, since nextOrBack leaves the
    // cursor usable.
    cursor.nextOrBack(fromStmt)
        .map(m -> {
          parseQuery(cursor, m);
          return cursor;
        })
        .orElseGet(() -> {
          parseJoins(cursor);
          return cursor;
        });
  }

  /**
   * Group 2 captures the word after the table, which may be an alias or a clause keyword such as
   * WHERE; it is empty, and the keyword is left for the joins, when a join keyword follows.
   */
  private static final Pattern fromStmt
      = Pattern.compile("\\sFROM\\s+(\\w+)((?=\\s+(?:JOIN|INNER|LEFT|RIGHT|FULL|CROSS|NATURAL|STRAIGHT_JOIN)\\s)|\\s+\\w+)?");

  private static final int FROM_TABLE_AT = 1;
  private static final int FROM_ALIAS_AT = 2;

  /**
   * Keywords that can follow the table or join list; used to tell an alias from the next clause.
   */
  private static final Set<String> joinFollowedStmts
      = new HashSet<>(Arrays.asList(
      "WHERE",
      "LIMIT",
      "GROUP",
      "HAVING",
      "ORDER"
  ));

  @Override
  protected boolean filterPinConcerned(String stmt) {
    return joinFollowedStmts.contains(stmt);
  }

  /**
   * Joins are parsed before the WHERE pin so the WHERE search starts after the last join.
   */
  private void parseQuery(EdpDamSqlBlockCursor cursor, Matcher fromStmt) {
    Optional<EdpDamDmlTable> table = parseTable(cursor, fromStmt);
    parseJoins(cursor);
    table.ifPresent(t -> parseWhere(cursor, t));
  }

  /**
   * Returns a table only when an alias or a join follows it; otherwise the WHERE pin is added here
   * and empty is returned, so parseQuery skips parseWhere.
   */
  private Optional<EdpDamDmlTable> parseTable(EdpDamSqlBlockCursor cursor,
                                              Matcher fromStmt) {
    final String tableName = fromStmt.group(FROM_TABLE_AT);
    final String aliasStmt = fromStmt.group(FROM_ALIAS_AT);

    if (aliasStmt == null) {
      cursor.addPin(EdpDamDmlFilterPin.of(
          EdpDamDmlFilterPin.AtType.AT_WHERE, EdpDamDmlTable.of(tableName), fromStmt.end(), false
      ));
    } else {
      String stmt = aliasStmt.trim();
      if (stmt.isEmpty()) {
        // a join follows the table directly: the table name stands for the alias, and the WHERE
        // pin goes after the joins
        return Optional.of(EdpDamDmlTable.of(tableName,
            EdpDamSqlPart.of(cursor.getOrigin() + fromStmt.start(FROM_TABLE_AT), tableName.length())));
      }
      if (!joinFollowedStmts.contains(stmt)) {
        // Alias position is absolute: origin plus match end minus the alias length, e.g. origin
        // 100, end 20, alias "u" gives 119.
        EdpDamSqlPart alias = EdpDamSqlPart.of(
            cursor.getOrigin() + fromStmt.end() - stmt.length(),
            stmt.length()
        );
        return Optional.of(EdpDamDmlTable.of(tableName, alias));
      }

      // the word after the table is a following clause keyword, not an alias
      cursor.addPin(EdpDamDmlFilterPin.wherePinOf(EdpDamDmlTable.of(tableName), stmt, fromStmt.end()));
    }

    return Optional.empty();
  }

  /**
   * Group 2 keeps its trailing whitespace, so its length is trimmed before building the alias
   * part.
   */
  private static final Pattern joinStmt
      = Pattern.compile("\\sJOIN\\s+(\\w+)\\s+(\\w+\\s+)?ON\\s");

  private static final int JOIN_TABLE_AT = 1;
  private static final int JOIN_ALIAS_AT = 2;

  /**
   * Recurses once per JOIN match until no further JOIN is found.
   */
  private void parseJoins(EdpDamSqlBlockCursor cursor) {
    cursor.nextOrBack(joinStmt)
        .ifPresent(m -> {
          parseJoin(cursor, m);
          parseJoins(cursor);
        });
  }

  private static void parseJoin(EdpDamSqlBlockCursor cursor,
                                Matcher joinStmt) {
    final String tableName = joinStmt.group(JOIN_TABLE_AT);
    final String aliasName = joinStmt.group(JOIN_ALIAS_AT);
    final EdpDamSqlPart alias = Optional.ofNullable(aliasName)
        .map(name -> EdpDamSqlPart.of(
            cursor.getOrigin() + joinStmt.start(JOIN_ALIAS_AT),
            name.trim().length()
        ))
        // without an alias the table name qualifies its columns, as the FROM table's does
        .orElse(EdpDamSqlPart.of(cursor.getOrigin() + joinStmt.start(JOIN_TABLE_AT), tableName.length()));
    final EdpDamDmlTable table = EdpDamDmlTable.of(tableName, alias);
    // end() - 1 points at the whitespace just before the next token after ON.
    cursor.addPin(EdpDamDmlFilterPin.of(EdpDamDmlFilterPin.AtType.AT_JOINS, table, joinStmt.end() - 1, true));
  }
}
