/*
 * Contract for a cursor that advances through SQL text by regex matches and reports where it
 * stands.
 */
package com.el.edp.dam.support.cursor;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface EdpDamCursor {

    int getOrigin();

    int getOffset();

    Optional<Matcher> next(Pattern pattern);

    Optional<Matcher> nextOrBack(Pattern pattern);

}
