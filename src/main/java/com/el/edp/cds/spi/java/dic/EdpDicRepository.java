/*
 * Single-method lookup of a string for a word within a dict and language.
 */
package com.el.edp.cds.spi.java.dic;

@FunctionalInterface
public interface EdpDicRepository {
    String lookup(String dict, String word, String lang);
}
