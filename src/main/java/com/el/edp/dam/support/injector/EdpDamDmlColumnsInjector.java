/*
 * When the pin marks the column-list position, appends each configured column name followed by ",
 * ". For columns a and b this writes "a, b, ", so the written text always ends with a separator.
 * An empty collection writes nothing.
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.parser.pin.EdpDamDmlActionPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.Collection;

public class EdpDamDmlColumnsInjector
        extends EdpDamDmlActionInjector {

    private final Collection<String> columns;

    @Override
    protected final boolean supports(EdpDamDmlActionPin.AtType type) {
        return type == EdpDamDmlActionPin.AtType.AT_COLUMNS;
    }

    @Override
    public void buildSql(EdpDamSqlBuildContext ctx, EdpDamDmlPin pin) {
        final StringBuilder buf = ctx.getBuf();
        columns.forEach(column -> buf.append(column).append(", "));
    }

    public EdpDamDmlColumnsInjector(final Collection<String> columns) {
        this.columns = columns;
    }

}
