/*
 * Stamps columns into the setter part of statements for tables whose name passes `supportTester`.
 * A setters injector writes each `colsForSet` column as an assignment to its valuation expression.
 * It does so only when the pin marks the setter position. The statement id is ignored when
 * deciding table support.
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.EdpDamSqlExpr;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class EdpDamDmlStampInjector implements EdpDamDmlPinInjector {

    private final List<EdpDamDmlActionInjector> injectors;

    private final Predicate<String> supportTester;

    public EdpDamDmlStampInjector(Collection<String> colsForSet,
                                  Function<String, EdpDamSqlExpr> valuation,
                                  Predicate<String> supportTester) {
        // Only a setters injector is registered. Unlike the audit injector, this leaves insert
        // column and value lists untouched.
        this.injectors = Collections.singletonList(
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
        injectors.stream()
                .filter(injector -> injector.supports(pin, ctx.getMid()))
                .forEach(injector -> injector.buildSql(ctx, pin));
    }

}
