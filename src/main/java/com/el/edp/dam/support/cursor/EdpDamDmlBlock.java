/*
 * A SQL block whose kind comes from the first word of its content. Nested groups are built the
 * same way through resolveSubBlock, so each one gets its own DML type. The public resolve parses
 * the whole text from the head position and returns the root of the tree.
 */
package com.el.edp.dam.support.cursor;

import com.el.edp.dam.support.parser.EdpDamDmlType;

public class EdpDamDmlBlock extends EdpDamSqlBlock {

    private EdpDamDmlType dmlType;

    @Override
    public String toString() {
        return super.toString() + ":" + dmlType;
    }

    @Override
    protected boolean rightType() {
        return dmlType != null && dmlType.rightType();
    }

    @Override
    protected EdpDamSqlBlock resolveSubBlock(final String content, final int openAt) {
        return resolve(content, openAt);
    }

    @Override
    protected int resolveBlockContent(final String content, final int contentAt) {
        // Only the first content reached decides the type; later calls, such as right after a sub
        // block, leave the index unchanged.
        if (dmlType == null) {
            int dmlTypeEndAt = contentAt + EdpDamDmlType.DML_TYPE_LEN;
            // Exactly DML_TYPE_LEN chars are read, and whitespace must follow them; a longer word,
            // or text ending there, gives OTHERS.
            if (dmlTypeEndAt < content.length() && Character.isWhitespace(content.charAt(dmlTypeEndAt))) {
                dmlType = EdpDamDmlType.of(content.substring(contentAt, dmlTypeEndAt));
            } else {
                dmlType = EdpDamDmlType.OTHERS;
            }
            // For a type that counts, the caller skips past the keyword; otherwise it resumes at
            // the same char.
            return dmlType.rightType() ? dmlTypeEndAt : contentAt;
        }
        return contentAt;
    }


    private static EdpDamDmlBlock resolve(final String content, final int openAt) {
        final EdpDamDmlBlock block = new EdpDamDmlBlock();
        block.resolveBlock(content, openAt);
        return block;
    }

    public static EdpDamDmlBlock resolve(final String content) {
        return resolve(content, OPEN_AT_HEAD);
    }

    private EdpDamDmlBlock() {
    }

    public EdpDamDmlType getDmlType() {
        return dmlType;
    }

}
