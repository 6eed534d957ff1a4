/*
 * Translates a word within a dict; NO_TRANSLATION returns the word unchanged and ignores the dict.
 */
package com.el.edp.cds.spi.java.dic;

import java.util.function.BinaryOperator;

@FunctionalInterface
public interface EdpDicTranslator extends BinaryOperator<String> {

    EdpDicTranslator NO_TRANSLATION = (dict, word) -> word;

    @Override
    String apply(String dict, String word);
}
