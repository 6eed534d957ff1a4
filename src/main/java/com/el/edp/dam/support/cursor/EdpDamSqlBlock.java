/*
 * Parses SQL text into a tree of parenthesised groups. resolveBlock scans from just after an
 * opening '(' (or from the start for the head), recurses on each nested '(' through the subclass's
 * resolveSubBlock, and stops at the matching ')'. Subclasses may consume content through
 * resolveBlockContent and decide through rightType whether a block counts. A group is kept only if
 * it or some descendant counts. Once a block closes, its text is cut around the kept sub blocks,
 * giving exactly one more fragment than sub blocks.
 */
package com.el.edp.dam.support.cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EdpDamSqlBlock {

    private static final Logger log = LoggerFactory.getLogger(EdpDamSqlBlock.class);

    private static final char BLOCK_OPEN = '(';
    private static final char BLOCK_CLOSE = ')';
    /**
     * Start marker for the whole text: scanning begins at index 0, no ')' is needed, and the block
     * spans the full content.
     */
    protected static final int OPEN_AT_HEAD = -1;

    /**
     * Index of this block's '(' (0 for the head); closeAt is one past its ')', so
     * substring(openAt, closeAt) includes both parentheses.
     */
    private int openAt;
    private int closeAt;
    /**
     * Both lists stay null until the block is closed by resolvedSubBlock.
     */
    private List<EdpDamSqlBlock> subBlocks;
    private List<EdpDamSqlFragment> fragments;

    public void debug(final String prefix) {
        if (log.isDebugEnabled()) {
            log.debug(prefix + this);
            if (rightBlock()) {
                final Iterator<EdpDamSqlFragment> fi = fragments.iterator();
                final Iterator<EdpDamSqlBlock> si = subBlocks.iterator();
                final String subPrefix = prefix + "\t";
                // Fragments and sub blocks are printed interleaved in text order, which depends on
                // fragments outnumbering sub blocks by one.
                fi.next().debug(subPrefix);
                while (si.hasNext()) {
                    si.next().debug(subPrefix);
                    fi.next().debug(subPrefix);
                }
            }
        }
    }

    @Override
    public String toString() {
        return String.format("Block[%d,%d]", openAt, closeAt);
    }

    /**
     * True for the head block, whose openAt resolvedBlock rewrites from OPEN_AT_HEAD to 0.
     */
    public final boolean rootBlock() {
        return openAt == 0;
    }

    public EdpDamSqlBlock getSubBlock(final int index) {
        return subBlocks.get(index);
    }

    public EdpDamSqlFragment getFragment(final int index) {
        return fragments.get(index);
    }

    /*
     * 是否为有效块：串有效或者子串有效
     */
    private boolean rightBlock() {
        return rightType() || subBlocks.stream().anyMatch(EdpDamSqlBlock::rightBlock);
    }

    protected abstract boolean rightType();


    protected final void resolveBlock(final String content, final int openAt) {
        this.openAt = openAt;
        final List<EdpDamSqlBlock> subBlocks = new ArrayList<>();
        char ch;
        final int n = content.length();
        for (int i = openAt + 1; i < n; ++i) {
            ch = content.charAt(i);
            if (Character.isWhitespace(ch)) {
                continue;
            } else if (ch == BLOCK_OPEN) {
                final EdpDamSqlBlock block = resolveSubBlock(content, i);
                // Groups that neither count nor contain one that counts are dropped, so their text
                // stays inside the surrounding fragment.
                if (block.rightBlock()) {
                    subBlocks.add(block);
                }
                // Resume at the sub block's closeAt, one past its ')'; the char there is then
                // examined in this same pass, or, if it opens another group, in the next.
                i = block.getCloseAt();
                // If the text ends right after the group, this block never sees its own ')', so
                // resolvedBlock accepts that only for the head.
                if (i >= content.length()) {
                    break;
                }
                ch = content.charAt(i);
                if (ch == BLOCK_OPEN) {
                    // A group right after this one: step back so the loop recurses into it.
                    --i;
                    continue;
                }
            }
            // The subclass may consume content here and return the index to continue from.
            i = resolveBlockContent(content, i);
            // The test uses ch as read before resolveBlockContent ran.
            if (ch == BLOCK_CLOSE) {
                closeAt = i + 1;
                resolvedSubBlock(content, subBlocks);
                return;
            }
        }

        resolvedBlock(content, subBlocks);
    }

    protected abstract EdpDamSqlBlock resolveSubBlock(final String content, final int openAt);

    protected int resolveBlockContent(final String content, final int contentAt) {
        return contentAt;
    }

    private void resolvedSubBlock(final String content, final List<EdpDamSqlBlock> subBlocks) {
        this.subBlocks = subBlocks;
        this.fragments = resolveFragments(content);
    }

    private void resolvedBlock(final String content, final List<EdpDamSqlBlock> subBlocks) {
        // Running off the end is the normal finish for the head; a nested '(' without a matching
        // ')' throws, and the exception passes up through every enclosing resolveBlock.
        if (openAt == OPEN_AT_HEAD) {
            openAt = 0;
            closeAt = content.length();
            resolvedSubBlock(content, subBlocks);

        } else {
            throw new IllegalArgumentException(
                    String.format("[EDP-DAM] SQL BLOCK[%d,?] is NOT CLOSED: %s", openAt, content));
        }
    }


    // Splits the block content into the fragments around its sub blocks
    private List<EdpDamSqlFragment> resolveFragments(final String content) {
        // Example: for "select * from (select 1 from t) x" with the group kept, the head gets
        // fragments [0,14) "select * from " and [31,33) " x", and the sub block's single fragment
        // is [14,31) "(select 1 from t)".
        final List<EdpDamSqlFragment> fragments = new ArrayList<>(1 + subBlocks.size());

        int at = openAt;
        for (final EdpDamSqlBlock sub : subBlocks) {
            fragments.add(EdpDamSqlFragment.of(content.substring(at, sub.openAt)));
            at = sub.closeAt;
        }
        fragments.add(EdpDamSqlFragment.of(content.substring(at, closeAt)));
        return fragments;
    }


    public int getOpenAt() {
        return openAt;
    }

    public int getCloseAt() {
        return closeAt;
    }

    public List<EdpDamSqlBlock> getSubBlocks() {
        return subBlocks;
    }

    public List<EdpDamSqlFragment> getFragments() {
        return fragments;
    }

}
