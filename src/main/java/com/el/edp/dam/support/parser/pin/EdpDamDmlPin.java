/*
 * Pairs a table with an int position in the parsed SQL.
 */
package com.el.edp.dam.support.parser.pin;

public interface EdpDamDmlPin {

  EdpDamDmlTable getTable();

  int getAt();
}
