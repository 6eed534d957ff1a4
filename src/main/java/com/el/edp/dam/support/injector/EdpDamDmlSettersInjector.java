/*
 * When the pin marks the setter position, appends a " col = value," assignment for each configured
 * column. Each value is the expression `valuation` returns. For columns a and b valued 1 and 2 it
 * writes " a = 1, b = 2,", so the output always ends with a comma. An empty collection writes
 * nothing.
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.EdpDamSqlExpr;
import com.el.edp.dam.support.parser.pin.EdpDamDmlActionPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.Collection;
import java.util.function.Function;

public class EdpDamDmlSettersInjector
        extends EdpDamDmlActionInjector {

    private final Collection<String> columns;

    private final Function<String, EdpDamSqlExpr> valuation;

    @Override
    protected final boolean supports(EdpDamDmlActionPin.AtType type) {
        return type == EdpDamDmlActionPin.AtType.AT_SETTERS;
    }

    @Override
    public final void buildSql(EdpDamSqlBuildContext ctx, EdpDamDmlPin pin) {
        final StringBuilder buf = ctx.getBuf();
        columns.forEach(col -> buf.append(" ").append(col)
                .append(" = ")
                .append(valuation.apply(col).get())
                .append(","));
    }

    public EdpDamDmlSettersInjector(final Collection<String> columns, final Function<String, EdpDamSqlExpr> valuation) {
        this.columns = columns;
        this.valuation = valuation;
    }

}
