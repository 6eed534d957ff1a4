/*
 * Holds one piece of a block's SQL text between its sub blocks, plus the pins a cursor attaches
 * while scanning it. debug logs the text between bars, then each pin one level deeper.
 */
package com.el.edp.dam.support.cursor;

import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdpDamSqlFragment {

    private static final Logger log = LoggerFactory.getLogger(EdpDamSqlFragment.class);

    private final String content;
    /**
     * Mutable and returned as is by getPins, so callers see pins added later.
     */
    private List<EdpDamDmlPin> pins = new ArrayList<>();

    public void debug(String prefix) {
        if (log.isDebugEnabled()) {
            log.debug(prefix + "|" + content + "|");
            final String subPrefix = prefix + "\t";
            pins.forEach(pin -> log.debug(subPrefix + pin));
        }
    }

    /**
     * Text length, which the cursor uses as the offset just past the last char.
     */
    public int end() {
        return content.length();
    }

    public void addPin(EdpDamDmlPin pin) {
        pins.add(pin);
    }

    public String getContent() {
        return content;
    }

    public List<EdpDamDmlPin> getPins() {
        return pins;
    }


    private EdpDamSqlFragment(final String content) {
        this.content = content;
    }

    public static EdpDamSqlFragment of(final String content) {
        return new EdpDamSqlFragment(content);
    }

}
