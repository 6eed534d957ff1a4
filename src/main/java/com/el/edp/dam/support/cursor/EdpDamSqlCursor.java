/*
 * Adds word-by-word stepping to a cursor: each step matches a word plus one whitespace char, and
 * dropping that trailing char yields the word.
 */
package com.el.edp.dam.support.cursor;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EdpDamSqlCursor implements EdpDamCursor {

    private static final Pattern stmt = Pattern.compile("\\w+\\s");
    private static final int STMT_RPAD = 1;


    /**
     * Example: after matching "select " at fragment offset 0, getOffset() is 7 and this returns 6,
     * the end of the word.
     */
    public final int getStmtEnd() {
        return getOffset() - STMT_RPAD;
    }

    // sql-stmt \s 模式匹配时，group包含rpad
    public final String getStmt(Matcher matched) {
        // <-- \w+ --> || <-- \w+\s -->
        final String stmt = matched.group();  // matched.end - matched.start <= stmt.length()
        return stmt.substring(0, stmt.length() - STMT_RPAD);
    }

    public final Optional<Matcher> nextStmt() {
        return next(stmt);
    }

    /**
     * Words that fail the test are consumed and the search recurses; a miss returns empty, with
     * the cursor parked where next leaves it.
     */
    public final Optional<String> nextStmt(Predicate<String> isStmt) {
        return nextStmt().map(this::getStmt)
                .flatMap(stmt -> isStmt.test(stmt) ? Optional.of(stmt) : nextStmt(isStmt));
    }

}
