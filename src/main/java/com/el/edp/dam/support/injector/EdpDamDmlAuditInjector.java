/*
 * Adds audit columns to DML for tables whose name passes `supportTester`. On insert the column
 * names and values come from `colsForNew`; on update the setter assignments come from
 * `colsForSet`. Each value is the SQL expression that `valuation` returns for the column. The
 * statement id `mid` plays no part in deciding whether a table is supported.
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.EdpDamSqlExpr;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class EdpDamDmlAuditInjector implements EdpDamDmlPinInjector {

    private final List<EdpDamDmlActionInjector> injectors;

    private final Predicate<String> supportTester;

    public EdpDamDmlAuditInjector(Collection<String> colsForNew,
                                  Collection<String> colsForSet,
                                  Function<String, EdpDamSqlExpr> valuation,
                                  Predicate<String> supportTester) {
        this.injectors = Arrays.asList(
                new EdpDamDmlColumnsInjector(colsForNew),
                new EdpDamDmlValuesInjector(colsForNew, valuation),
                new EdpDamDmlSettersInjector(colsForSet, valuation)
        );
        this.supportTester = supportTester;
    }

    @Override
    public final boolean supports(EdpDamDmlPin pin, String mid) {
        final String tableName = pin.getTable().getName();
        return supportTester.test(tableName);
    }

    @Override
    public final void buildSql(EdpDamSqlBuildContext ctx, EdpDamDmlPin pin) {
        // Injectors run in list order against the same buffer. Each one accepts a single action
        // type, so for any one pin at most one of them writes.
        injectors.stream()
                .filter(injector -> injector.supports(pin, ctx.getMid()))
                .forEach(injector -> injector.buildSql(ctx, pin));
    }

}
