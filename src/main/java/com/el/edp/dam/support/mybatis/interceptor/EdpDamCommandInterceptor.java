/*
 * Rewrites the SQL of MyBatis write calls. These go through `Executor.update`, which covers
 * insert, update and delete. The statement id is cut to the part after ".mapper." and the reformer
 * rewrites the SQL for that short id. Placeholder tokens in the output are turned back into
 * parentheses. The result is logged at debug and returned to the base interceptor.
 */
package com.el.edp.dam.support.mybatis.interceptor;

import com.el.edp.dam.support.EdpDamSqlReformer;
import com.el.edp.dam.support.mybatis.MyBatisUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Signature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only `Executor.update(MappedStatement, Object)` is intercepted, so selects, which go through
 * `query`, are not rewritten here.
 */
@Intercepts({
        @Signature(
                type = Executor.class,
                method = "update",
                args = {MappedStatement.class, Object.class})
})
public class EdpDamCommandInterceptor
        extends MyBatisCommandInterceptor {

    private static final Logger log = LoggerFactory.getLogger(EdpDamCommandInterceptor.class);

    private final EdpDamSqlReformer reformer;

    @Override
    protected String resolveSql(final String originalSql,
                                final String msId,
                                final SqlCommandType sqlType,
                                final List<ParameterMapping> parameterMappings,
                                final Object parameterObject) {
        final String mid = MyBatisUtil.toShortMsId(msId);
        String sql;

        sql = reformer.reform(originalSql, mid);

        // The restore runs only on non-blank output. A null or blank result from the reformer is
        // logged and returned as it is.
        if (StringUtils.isNotBlank(sql)) {
            // 将转换为占位符的括号还原为 ()
            sql = sql.replace("el-kuohao-left", "(")
                    .replace("el-kuohao-right", ")");
        }
        log.debug("[EDP-DAM] Resolved sql statement ({}): {}", mid, sql);
        return sql;
    }

    public EdpDamCommandInterceptor(final EdpDamSqlReformer reformer) {
        this.reformer = reformer;
    }

}
