/*
 * Restricts data to a scope defined by fixed column values, for tables whose name passes
 * `supportTester`. On insert it writes the scope columns and their values into the column and
 * value lists. It also builds a filter condition resolver whose template requires every scope
 * column to equal its value. Both uses draw on the same columns, valuation and predicate. The
 * statement id is ignored when deciding table support.
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.spi.java.EdpDamDmlFilterConditionResolver;
import com.el.edp.dam.spi.java.EdpDamDmlSimpleConditionResolver;
import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.EdpDamSqlExpr;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class EdpDamDmlScopeInjector implements EdpDamDmlPinInjector {

    private final List<EdpDamDmlActionInjector> injectors;

    private final Predicate<String> supportTester;

    private final EdpDamDmlFilterConditionResolver filterConditionResolver;

    public EdpDamDmlScopeInjector(Collection<String> columns,
                                  Function<String, EdpDamSqlExpr> valuation,
                                  Predicate<String> supportTester) {
        this.injectors = Arrays.asList(
                new EdpDamDmlColumnsInjector(columns),
                new EdpDamDmlValuesInjector(columns, valuation)
        );
        this.supportTester = supportTester;
        // The resolver is built once at construction, and the same predicate decides which tables
        // it covers. `getFilterConditionResolver` exposes it.
        this.filterConditionResolver = EdpDamDmlSimpleConditionResolver.of(
                buildConditionTemplate(columns, valuation), supportTester);
    }

    /**
     * Take columns a and b whose expressions are X and Y. The result is "%1$sa = X and %1$sb = Y",
     * and formatting it with prefix "t." gives "t.a = X and t.b = Y". An empty collection yields
     * just "%1$s".
     */
    private static String buildConditionTemplate(Collection<String> columns,
                                                 Function<String, EdpDamSqlExpr> valuation) {
        // 拼接 sql 时会格式化 %s, 此处使用 %1$s,
        // 防止出现多个 %s 只能传递第一个真实值, 无法指定对应位置 index 的问题
        return "%1$s" + columns.stream()
                .map(col -> col + " = " + valuation.apply(col).get())
                .collect(Collectors.joining(" and %1$s"));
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

    public EdpDamDmlFilterConditionResolver getFilterConditionResolver() {
        return filterConditionResolver;
    }

}
