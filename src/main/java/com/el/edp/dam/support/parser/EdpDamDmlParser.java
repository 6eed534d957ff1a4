/*
 * Adds a getType method that reports which DML kind a parser handles.
 */
package com.el.edp.dam.support.parser;

public interface EdpDamDmlParser extends EdpDamSqlBlockParser {

  EdpDamDmlType getType();
}
