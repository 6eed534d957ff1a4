/*
 * When the pin marks the values position, appends each configured column's valuation expression
 * followed by ", ". The audit and scope injectors pass the same collection to this injector and to
 * the columns injector, so values follow the order of the column names. For a and b valued 1 and 2
 * it writes "1, 2, ".
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.EdpDamSqlExpr;
import com.el.edp.dam.support.parser.pin.EdpDamDmlActionPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.Collection;
import java.util.function.Function;

public class EdpDamDmlValuesInjector
        extends EdpDamDmlActionInjector {

    private final Collection<String> columns;

    private final Function<String, EdpDamSqlExpr> valuation;

    @Override
    protected final boolean supports(EdpDamDmlActionPin.AtType type) {
        return type == EdpDamDmlActionPin.AtType.AT_VALUES;
    }

    @Override
    public final void buildSql(EdpDamSqlBuildContext ctx, EdpDamDmlPin pin) {
        final StringBuilder buf = ctx.getBuf();
        columns.forEach(col -> buf.append(valuation.apply(col).get()).append(", "));
    }

    public EdpDamDmlValuesInjector(final Collection<String> columns, final Function<String, EdpDamSqlExpr> valuation) {
        this.columns = columns;
        this.valuation = valuation;
    }

}
