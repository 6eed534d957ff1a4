/*
 * Wraps one intercepted `Executor.query` call so its SQL can be replaced before it runs. `of`
 * unpacks the invocation's four or six arguments, and in the four-argument form builds the bound
 * SQL and cache key itself. `query` runs the given SQL directly in most cases. When the parameter
 * is a `Paging` that asks for paging and the SQL is not yet paged, it first runs a count query and
 * stores the total on that `Paging`, then runs the paged SQL. Every run builds a new `BoundSql` on
 * the original parameter mappings and additional parameters.
 */
package com.el.edp.dam.support.mybatis.interceptor;

import com.el.core.domain.Paging;
import com.el.core.util.SqlUtil;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.SneakyThrows;
import org.apache.commons.lang3.ClassUtils;
import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.reflection.property.PropertyTokenizer;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MyBatis 查询语句拦截
 */
public class MyBatisQuery {

    private static final Logger log = LoggerFactory.getLogger(MyBatisQuery.class);

    /**
     * Appended to the statement id to name the count statement, and also used as the alias of the
     * derived table in the count SQL. For id "x.find" the count statement id is
     * "x.find_EDP_DAM__COUNT__".
     */
    private static final String COUNT_MSID_SUFFIX = "EDP_DAM__COUNT__";

    /**
     * {@link org.apache.ibatis.plugin.Invocation#getTarget} 获得的对象
     */
    private final Executor executor;

    /**
     * 此处 executor.query invocation 的第 1 个参数
     */
    private final MappedStatement ms;

    /**
     * 此处 executor.query invocation 的第 2 个参数
     */
    private final Object parameter;

    /**
     * 此处 executor.query invocation 的第 3 个参数
     */
    private final RowBounds rowBounds;

    /**
     * 此处 executor.query invocation 的第 4 个参数
     */
    private final ResultHandler resultHandler;

    /**
     * 此处 executor.query invocation 的第 5 个参数
     */
    private final CacheKey cacheKey;

    /**
     * 此处 executor.query invocation 的第 6 个参数
     */
    private final BoundSql boundSql;

    /**
     * Returns the intercepted call's SQL before any rewrite. The query interceptor hands it to
     * `resolveSql` and passes the result to `query`.
     */
    public String getSql() {
        return boundSql.getSql();
    }

    /**
     * Invocation 是 MyBatis-Plugin 中定义的约定, 在 plugin.intercept() 方法中作为参数传入
     *
     * @param invocation Invocation 定义见: org.apache.ibatis.plugin.Invocation
     * @return 查询语句拦截
     */
    public static MyBatisQuery of(Invocation invocation) {
        final Executor executor = (Executor) invocation.getTarget();
        final Object[] args = invocation.getArgs();
        // `argi` steps through the arguments in `Executor.query` order: statement, parameter, row
        // bounds, result handler, then cache key and bound SQL. After the first four reads it is
        // 4, ready for the six-argument branch.
        int argi = 0;

        final MappedStatement ms = (MappedStatement) args[argi++];
        final Object parameter = args[argi++];
        final RowBounds rowBounds = (RowBounds) args[argi++];
        final ResultHandler resultHandler = (ResultHandler) args[argi++];
        final CacheKey cacheKey;
        final BoundSql boundSql;

        // With four arguments, the bound SQL is built from the parameter and the cache key is
        // derived from it, so both overloads end with every field set. Any other argument count
        // throws `IllegalArgumentException`.
        if (args.length == 4) {
            boundSql = ms.getBoundSql(parameter);
            cacheKey = executor.createCacheKey(ms, parameter, rowBounds, boundSql);
        } else if (args.length == 6) {
            cacheKey = (CacheKey) args[argi++];
            boundSql = (BoundSql) args[argi];
        } else {
            throw new IllegalArgumentException(
                    "[EDP-DAM] Invalid argument number of query invocation: " + args.length);
        }

        return MyBatisQuery.builder()
                .executor(executor)
                .ms(ms)
                .parameter(parameter)
                .rowBounds(rowBounds)
                .resultHandler(resultHandler)
                .cacheKey(cacheKey)
                .boundSql(boundSql)
                .build();
    }

    /**
     * 开始查询
     *
     * @param sql SQL 语句
     * @return 查询结果
     */
    public Object query(String sql) {
        // 分页查询
        return toPaging(sql, parameter)
                // A scalar result (e.g. a count taking the same Paging) is never paged.
                .filter(paging -> !ClassUtils.isPrimitiveOrWrapper(ms.getResultMaps().get(0).getType()))
                .map(paging -> executePaging(sql, paging))
                // 正常查询
                .orElseGet(() -> executeQuery(sql));
    }

    /**
     * 尝试转为分页查询参数
     *
     * @param sql       SQL 语句
     * @param parameter 分页参数
     * @return 是分页查询, 则返回分页查询参数
     */
    private static Optional<Paging> toPaging(String sql, Object parameter) {
        // Paging applies only when the mapper parameter itself is a `Paging`. A `Paging` held
        // inside a map or other object is not detected.
        if (parameter instanceof Paging) {
            final Paging paging = (Paging) parameter;
            // Both conditions must hold: the `Paging` asks for paging, and `SqlUtil.isPagingSql`
            // returns false for this SQL. Otherwise the SQL runs unchanged.
            if (paging.isPaging() && !SqlUtil.isPagingSql(sql, paging)) {
                // 如果是分页查询, 则返回 paging 参数
                return Optional.of(paging);
            }
        }

        return Optional.empty();
    }

    /**
     * The count runs first, on the unpaged SQL. Its total is written into the caller's `Paging`
     * parameter, which the caller can read after the call. Only then is the SQL rewritten by
     * `SqlUtil.paging` and run, so each paged call issues two queries.
     */
    private Object executePaging(String sql, Paging paging) {
        final long count = queryCount(sql);
        paging.setTotal(count);

        final String pagingSql = SqlUtil.paging(sql, paging);
        return executeQuery(pagingSql);
    }

    /**
     * 执行正常查询
     *
     * @param sql SQL 语句
     * @return 查询结果
     */
    @SneakyThrows
    @SuppressWarnings("SqlSourceToSinkFlow")
    private Object executeQuery(String sql) {
        // A new BoundSql carries the rewritten SQL while keeping the original parameter mappings,
        // so the placeholders must stay the same; its cache key is made from the rewritten SQL.
        final BoundSql boundSql = new BoundSql(ms.getConfiguration(), sql, this.boundSql.getParameterMappings(), parameter);
        // Foreach and bind values live only in the original `BoundSql`'s additional parameters.
        // Without this copy, the new `BoundSql` could not resolve mappings that name them.
        copyAdditionalParameters(boundSql);
        return this.executor.query(ms, parameter, rowBounds, resultHandler,
                this.executor.createCacheKey(ms, parameter, rowBounds, boundSql), boundSql);
    }

    /**
     * Gives the new BoundSql the additional parameters (foreach, bind) its mappings name.
     */
    private void copyAdditionalParameters(BoundSql boundSql) {
        // `PropertyTokenizer.getName` gives the root of each mapping's property, for example
        // "__frch_item_0" from "__frch_item_0.id". That root is the key for additional parameters.
        // Names the original does not hold, such as plain parameter properties, are skipped.
        this.boundSql.getParameterMappings().stream().map(m -> new PropertyTokenizer(m.getProperty()).getName())
                .filter(this.boundSql::hasAdditionalParameter)
                .forEach(name -> boundSql.setAdditionalParameter(name, this.boundSql.getAdditionalParameter(name)));
    }

    /**
     * 执行 count 查询
     *
     * @param sql SQL 语句
     * @return count 值
     */
    @SneakyThrows
    @SuppressWarnings("SqlSourceToSinkFlow")
    private long queryCount(String sql) {
        // The configuration is searched first. `createCountMappedStatement` only builds a
        // statement; it does not add it to the configuration.
        final String msId = this.ms.getId() + "_" + COUNT_MSID_SUFFIX;
        final MappedStatement ms = getMappedStatement(msId)
                .orElseGet(() -> createCountMappedStatement(msId));
        // The count SQL wraps the original unchanged, so its placeholders keep their order and the
        // original mappings and additional parameters still bind. `RowBounds.DEFAULT` keeps the
        // count from being offset or limited.
        final BoundSql boundSql = new BoundSql(this.ms.getConfiguration(),
                buildCountSql(sql), this.boundSql.getParameterMappings(), this.parameter);
        copyAdditionalParameters(boundSql);
        // 获取查询缓存 key
        final CacheKey cacheKey = this.executor
                .createCacheKey(ms, this.parameter, RowBounds.DEFAULT, boundSql);

        // 执行查询
        final List<Object> counts = this.executor.query(ms, this.parameter,
                RowBounds.DEFAULT, this.resultHandler, cacheKey, boundSql);
        // The count statement's result map has type `Long`, so the first element is the row count.
        return (Long) counts.get(0);
    }

    /**
     * 根据源 sql 语句生成 count sql 语句
     *
     * @param sql 源 sql 语句
     * @return count sql 语句
     */
    private String buildCountSql(String sql) {
        // For "select id from t where a = ?" this gives "select count(1) from (select id from t
        // where a = ?) EDP_DAM__COUNT__".
        return "select count(1) from (" + sql + ") " + COUNT_MSID_SUFFIX;
    }

    /**
     * 获取 MappedStatement
     *
     * @param msId 此处 MappedStatementId
     * @return MappedStatement
     */
    private Optional<MappedStatement> getMappedStatement(String msId) {
        // Passing false skips validation of incomplete statements. An unknown id makes the
        // configuration throw, and this method turns any exception into an empty `Optional`.
        try {
            return Optional.of(ms.getConfiguration().getMappedStatement(msId, false));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * 根据 MappedStatementId 构造 MappedStatement
     *
     * @param msId 此处 MappedStatementId
     * @return MappedStatement
     */
    private MappedStatement createCountMappedStatement(String msId) {
        // The count statement reuses the source statement's SQL source and command type. It also
        // copies its resource, fetch size, statement type, key settings, timeout, parameter map,
        // result set type and cache flags. It replaces the result maps and takes the suffixed id.
        final MappedStatement.Builder msBuilder = new MappedStatement.Builder(
                ms.getConfiguration(), msId, ms.getSqlSource(), ms.getSqlCommandType());
        msBuilder.resource(ms.getResource());
        msBuilder.fetchSize(ms.getFetchSize());
        msBuilder.statementType(ms.getStatementType());
        msBuilder.keyGenerator(ms.getKeyGenerator());
        // Key properties are joined back into the comma-separated form the builder accepts. For
        // ["id", "code"] the loop gives "id,code," and the delete drops the trailing comma. The
        // null and empty guard keeps the delete from running on an empty builder.
        if (ms.getKeyProperties() != null && ms.getKeyProperties().length != 0) {
            final StringBuilder keyProperties = new StringBuilder();
            for (String keyProperty : ms.getKeyProperties()) {
                keyProperties.append(keyProperty).append(",");
            }
            keyProperties.delete(keyProperties.length() - 1, keyProperties.length());
            msBuilder.keyProperty(keyProperties.toString());
        }
        msBuilder.timeout(ms.getTimeout());
        msBuilder.parameterMap(ms.getParameterMap());
        // A result map with type `Long` and no mappings makes MyBatis read the single count column
        // through `Long`'s type handler.
        final ResultMap countResultMap = new ResultMap.Builder(
                ms.getConfiguration(), msId, Long.class, Collections.emptyList()
        ).build();
        msBuilder.resultMaps(Collections.singletonList(countResultMap));
        msBuilder.resultSetType(ms.getResultSetType());
        msBuilder.cache(ms.getCache());
        msBuilder.flushCacheRequired(ms.isFlushCacheRequired());
        msBuilder.useCache(ms.isUseCache());
        return msBuilder.build();
    }

    /**
     * Package-private. Instances come from `of` or the builder, and every field is final once
     * built.
     */
    MyBatisQuery(final Executor executor,
                 final MappedStatement ms,
                 final Object parameter,
                 final RowBounds rowBounds,
                 final ResultHandler resultHandler,
                 final CacheKey cacheKey,
                 final BoundSql boundSql) {
        this.executor = executor;
        this.ms = ms;
        this.parameter = parameter;
        this.rowBounds = rowBounds;
        this.resultHandler = resultHandler;
        this.cacheKey = cacheKey;
        this.boundSql = boundSql;
    }

    public static MyBatisQueryBuilder builder() {
        return new MyBatisQueryBuilder();
    }

    public Executor getExecutor() {
        return this.executor;
    }

    public MappedStatement getMs() {
        return this.ms;
    }

    public Object getParameter() {
        return this.parameter;
    }

    public RowBounds getRowBounds() {
        return this.rowBounds;
    }

    public ResultHandler getResultHandler() {
        return this.resultHandler;
    }

    public CacheKey getCacheKey() {
        return this.cacheKey;
    }

    public BoundSql getBoundSql() {
        return this.boundSql;
    }

    /**
     * Fluent builder for the seven fields. A field left unset reaches the constructor as null.
     */
    public static class MyBatisQueryBuilder {
        private Executor executor;
        private MappedStatement ms;
        private Object parameter;
        private RowBounds rowBounds;
        private ResultHandler resultHandler;
        private CacheKey cacheKey;
        private BoundSql boundSql;

        MyBatisQueryBuilder() {
        }

        public MyBatisQueryBuilder executor(final Executor executor) {
            this.executor = executor;
            return this;
        }

        public MyBatisQueryBuilder ms(final MappedStatement ms) {
            this.ms = ms;
            return this;
        }

        public MyBatisQueryBuilder parameter(final Object parameter) {
            this.parameter = parameter;
            return this;
        }

        public MyBatisQueryBuilder rowBounds(final RowBounds rowBounds) {
            this.rowBounds = rowBounds;
            return this;
        }

        public MyBatisQueryBuilder resultHandler(final ResultHandler resultHandler) {
            this.resultHandler = resultHandler;
            return this;
        }

        public MyBatisQueryBuilder cacheKey(final CacheKey cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public MyBatisQueryBuilder boundSql(final BoundSql boundSql) {
            this.boundSql = boundSql;
            return this;
        }

        public MyBatisQuery build() {
            return new MyBatisQuery(this.executor, this.ms, this.parameter, this.rowBounds, this.resultHandler, this.cacheKey, this.boundSql);
        }

        @Override
        public String toString() {
            return "MyBatisQuery.MyBatisQueryBuilder(executor=" + this.executor + ", ms=" + this.ms + ", parameter=" + this.parameter + ", rowBounds=" + this.rowBounds + ", resultHandler=" + this.resultHandler + ", cacheKey=" + this.cacheKey + ", boundSql=" + this.boundSql + ")";
        }
    }
}
