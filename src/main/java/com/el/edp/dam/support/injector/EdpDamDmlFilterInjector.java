/*
 * Adds a row filter for filter pins whose table the resolver supports for the current statement
 * id. The resolver gives a condition whose template depends on the table name. The table's column
 * prefix from the build context is formatted into that template, and the result goes into the
 * shared buffer. It is written either as a new where clause or in front of the condition that
 * already follows.
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.spi.java.EdpDamDmlFilterCondition;
import com.el.edp.dam.spi.java.EdpDamDmlFilterConditionResolver;
import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.parser.pin.EdpDamDmlFilterPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

/**
 * 注入数据过滤条件
 */
public class EdpDamDmlFilterInjector implements EdpDamDmlPinInjector {

    private final EdpDamDmlFilterConditionResolver conditionResolver;

    @Override
    public final boolean supports(EdpDamDmlPin pin, String mid) {
        final String name = pin.getTable().getName();
        // Both the pin type and the resolver are checked here, which lets `buildSql` cast without
        // a check. `buildSql` called on any other pin type throws `ClassCastException`.
        return pin instanceof EdpDamDmlFilterPin
                && conditionResolver.supports(name, mid);
    }

    @Override
    public final void buildSql(EdpDamSqlBuildContext ctx, EdpDamDmlPin pin) {
        buildFilterSql(ctx, (EdpDamDmlFilterPin) pin);
    }

    private void buildFilterSql(EdpDamSqlBuildContext ctx,
                                EdpDamDmlFilterPin pin) {
        final String tableName = pin.getTable().getName();
        EdpDamDmlFilterCondition condition = conditionResolver.resolveFilterCondition(tableName, ctx.getMid());
        // The template is a `String.format` pattern whose placeholders receive the prefix.
        String sql = String.format(condition.buildSqlTemplate(tableName), pin.getTable().getColumnPrefix(ctx));
        StringBuilder buf = ctx.getBuf();
        if (pin.isFiltered()) {
            /*
             * 多条件，插在第一个条件后 （and前）
             */
            buf.append(" ").append(sql).append(" and");
        } else {
            /*
             * 单条件，独立条件语句（where）
             */
            buf.append(" where ").append(sql).append(" ");
        }
    }

    public EdpDamDmlFilterInjector(final EdpDamDmlFilterConditionResolver conditionResolver) {
        this.conditionResolver = conditionResolver;
    }

}
