/*
 * Base interceptor for Executor.update. It binds the statement, lets the subclass resolve the SQL,
 * swaps the statement argument for a copy whose SQL source yields the resolved text, and proceeds.
 * Copies live in a concurrent map shared by all calls on this interceptor, keyed by statement id
 * and resolved SQL.
 */
package com.el.edp.dam.support.mybatis.interceptor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.reflection.property.PropertyTokenizer;

/**
 * Runs Executor.update with the resolved SQL, through a copy of the mapped statement.
 */
public abstract class MyBatisCommandInterceptor implements Interceptor {

    /**
     * One copy per statement id and resolved SQL, so BatchExecutor still sees the same statement
     * for repeated rows and batches them.
     */
    private final Map<List<String>, MappedStatement> copies = new ConcurrentHashMap<>();

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        final Object[] args = invocation.getArgs();
        // args[0] and args[1] are the statement and parameter of Executor.update; args[0] is
        // replaced in place before proceed.
        final MappedStatement ms = (MappedStatement) args[0];
        final Object parameter = args[1];
        final BoundSql boundSql = ms.getBoundSql(parameter);
        final String sql = resolveSql(boundSql.getSql(), ms.getId(), ms.getSqlCommandType(),
                boundSql.getParameterMappings(), parameter);
        // Example key: the statement id with "insert into T (A) values (?)"; a second row giving
        // the same text reuses the same copy instance.
        args[0] = copies.computeIfAbsent(Arrays.asList(ms.getId(), sql), key -> copyOf(ms, sql));
        return invocation.proceed();
    }

    protected abstract String resolveSql(String originalSql,
                                         String msId,
                                         SqlCommandType sqlType,
                                         List<ParameterMapping> parameterMappings,
                                         Object parameterObject);

    /**
     * The copy keeps the id, key generator, key property and key column (generated ids), and
     * binds the resolved SQL to the source's parameter mappings and additional parameters
     * (foreach, bind) of each call.
     */
    private static MappedStatement copyOf(MappedStatement ms, String sql) {
        // Each execution binds the original statement again for its parameter and keeps its
        // parameter mappings; only the SQL text is swapped, so the resolved SQL must keep the same
        // ? placeholders in the same order.
        final MappedStatement.Builder msBuilder = new MappedStatement.Builder(
                ms.getConfiguration(), ms.getId(), parameter -> {
            final BoundSql source = ms.getBoundSql(parameter);
            final BoundSql boundSql = new BoundSql(
                    ms.getConfiguration(), sql, source.getParameterMappings(), parameter);
            for (ParameterMapping mapping : source.getParameterMappings()) {
                // The tokenizer yields the root name of a nested property, "item" from
                // "item.name", which is the name foreach and bind store additional parameters
                // under.
                final String name = new PropertyTokenizer(mapping.getProperty()).getName();
                if (source.hasAdditionalParameter(name)) {
                    boundSql.setAdditionalParameter(name, source.getAdditionalParameter(name));
                }
            }
            return boundSql;
        }, ms.getSqlCommandType());
        msBuilder.resource(ms.getResource());
        msBuilder.fetchSize(ms.getFetchSize());
        msBuilder.statementType(ms.getStatementType());
        msBuilder.keyGenerator(ms.getKeyGenerator());
        // Key properties and columns are held split, so they are joined back into the comma form
        // the builder takes: ["id", "code"] gives "id,code".
        if (ms.getKeyProperties() != null) {
            msBuilder.keyProperty(String.join(",", ms.getKeyProperties()));
        }
        if (ms.getKeyColumns() != null) {
            msBuilder.keyColumn(String.join(",", ms.getKeyColumns()));
        }
        msBuilder.timeout(ms.getTimeout());
        msBuilder.parameterMap(ms.getParameterMap());
        msBuilder.resultMaps(ms.getResultMaps());
        msBuilder.resultSetType(ms.getResultSetType());
        msBuilder.cache(ms.getCache());
        msBuilder.flushCacheRequired(ms.isFlushCacheRequired());
        msBuilder.useCache(ms.isUseCache());
        msBuilder.databaseId(ms.getDatabaseId());
        msBuilder.lang(ms.getLang());
        return msBuilder.build();
    }

    @Override
    public Object plugin(Object target) {
        // Plugin.wrap proxies only targets that match the subclass's @Intercepts signatures and
        // returns others as they are.
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {
    }

}
