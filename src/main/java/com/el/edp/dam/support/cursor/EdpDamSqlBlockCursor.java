/*
 * Walks the fragments of one bound block in order, searching each with a regex from the current
 * offset. Sub blocks are never entered, since only the block's own fragments are scanned. index
 * and offset mark the current fragment and the position inside its text, and getOrigin maps index
 * to that fragment's start in the full SQL. bind resets both, so one cursor can be rebound to
 * other blocks.
 */
package com.el.edp.dam.support.cursor;

import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdpDamSqlBlockCursor extends EdpDamSqlCursor {

    private static final Logger log = LoggerFactory.getLogger(EdpDamSqlBlockCursor.class);

    private boolean debug;

    public void enableDebug() {
        this.debug = true;
    }

    public void debug(String next) {
        if (debug && log.isDebugEnabled()) {
            log.debug("Cursor(b{}>f{}, f[{}][{}]):{}",
                    block.getOpenAt(), getOrigin(), index, offset, next);
        }
    }

    private EdpDamSqlBlock block;
    private int index;
    private int offset;


    @Override
    public int getOrigin() {
        // Fragment 0 starts at the block's openAt; fragment k starts where sub block k-1 closes.
        return index > 0 ? block.getSubBlock(index - 1).getCloseAt() : block.getOpenAt();
    }

    public EdpDamSqlBlockCursor bind(EdpDamSqlBlock block) {
        this.block = block;
        this.index = 0;
        this.offset = 0;
        return this;
    }

    @Override
    public Optional<Matcher> next(Pattern pattern) {
        debug(pattern.pattern());
        List<EdpDamSqlFragment> fragments = block.getFragments();
        EdpDamSqlFragment f;
        Matcher m;
        while (index < fragments.size()) {
            f = fragments.get(index);
            m = pattern.matcher(f.getContent());
            // Matcher positions are relative to the fragment text; add getOrigin() to get a
            // position in the full SQL.
            if (m.find(offset)) {
                offset = m.end();
                debug("FOUND");
                return Optional.of(m);
            }
            index++;
            offset = 0;
        }
        // 失败无须回溯
        index = fragments.size() - 1;
        // After a miss the cursor parks at the end of the last fragment. For a nested block that
        // fragment ends with the block's ')', so the offset stops one char before it.
        offset = fragments.get(index).end() + (block.rootBlock() ? 0 : -1);
        return Optional.empty();
    }

    @Override
    public Optional<Matcher> nextOrBack(Pattern pattern) {
        int indexOld = index;

        int offsetOld = offset;

        Optional<Matcher> matched = next(pattern);
        // Undoes the parking done by next, so a failed optional match leaves the cursor where it
        // was.
        if (!matched.isPresent()) {
            index = indexOld;
            offset = offsetOld;
        }
        return matched;
    }

    public void addPin(EdpDamDmlPin pin) {
        // The pin goes to the fragment of the last successful match, or to the last fragment after
        // a miss by next.
        block.getFragment(index).addPin(pin);
    }

    public boolean isDebug() {
        return debug;
    }

    public EdpDamSqlBlock getBlock() {
        return block;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getOffset() {
        return offset;
    }

}
