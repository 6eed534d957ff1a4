/*
 * Base MyBatis plugin for query calls. It wraps the invocation in `MyBatisQuery` and asks the
 * subclass for replacement SQL, given the original SQL, the full statement id and the parameter.
 * It then runs the query with that SQL and ignores configuration properties. The `@Intercepts`
 * signature that `Plugin.wrap` reads must come from the subclass.
 */
package com.el.edp.dam.support.mybatis.interceptor;

import java.util.Properties;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MyBatisQueryInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(MyBatisQueryInterceptor.class);

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        final MyBatisQuery query = MyBatisQuery.of(invocation);
        // `resolveSql` receives the full mapped statement id, not a shortened one.
        return query.query(resolveSql(query.getSql(), query.getMs().getId(), query.getParameter()));
    }

    protected abstract String resolveSql(String originalSql,
                                         String msId,
                                         Object parameterObject);

    @Override
    public Object plugin(Object target) {
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {
    }

}
