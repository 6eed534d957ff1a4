/*
 * Rewrites select SQL for MyBatis through MyBatisQueryInterceptor. resolveSql hands each statement
 * and its short id to the EdpDamSqlReformer, restores parentheses from the placeholders SqlUtil
 * writes into inlined literals, and logs the result at debug level. The reformer, set by the
 * constructor, is its only state.
 */
package com.el.edp.dam.support.mybatis.interceptor;

import com.el.edp.dam.support.EdpDamSqlReformer;
import com.el.edp.dam.support.mybatis.MyBatisUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Intercepts both forms of Executor.query, which MyBatis uses for select.
 */
@Intercepts({
        @Signature(
                type = Executor.class,
                method = "query",
                args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}),
        @Signature(
                type = Executor.class,
                method = "query",
                args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class,
                        CacheKey.class, BoundSql.class})
})
public class EdpDamQueryInterceptor
        extends MyBatisQueryInterceptor {

    private static final Logger log = LoggerFactory.getLogger(EdpDamQueryInterceptor.class);

    private final EdpDamSqlReformer reformer;

    @Override
    protected String resolveSql(final String originalSql,
                                final String msId,
                                final Object parameterObject) {
        final String mid = MyBatisUtil.toShortMsId(msId);
        String sql;

        // The reformer runs before the placeholders are replaced, so it sees them rather than
        // parentheses from inlined literals.
        sql = reformer.reform(originalSql, mid);

        // A null or blank result from the reformer is returned as it is instead of failing on
        // replace.
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("el-kuohao-left", "(")
                    .replace("el-kuohao-right", ")");
        }
        log.debug("[EDP-DAM] Resolved sql statement ({}): {}", mid, sql);
        return sql;
    }

    public EdpDamQueryInterceptor(final EdpDamSqlReformer reformer) {
        this.reformer = reformer;
    }

}
