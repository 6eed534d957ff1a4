/*
 * Base for paged Mongo queries: subclasses name the collection and build the criteria. paging,
 * count and find each build a fresh Query and run it against the given MongoTemplate.
 */
package com.el.edp.mongo.support;

import com.el.core.domain.PagingQuery;
import com.el.core.domain.PagingResult;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;

@Slf4j
@SuppressWarnings("unused")
public abstract class EdpMongoQuery extends PagingQuery {

    public abstract String getStoreName();

    protected abstract Query buildQuery();

    public <T> PagingResult<T> paging(MongoTemplate mongo, Class<T> targetClass) {
        Query query = buildQuery();
        // The count runs before withPaging changes this same Query, so total covers all matches,
        // not one page.
        long total = mongo.count(query, getStoreName());
        List<T> rows = mongo.find(withPaging(query), targetClass, getStoreName());
        return PagingResult.of(rows, total);
    }

    public long count(MongoTemplate mongo) {
        Query query = buildQuery();
        return mongo.count(query, getStoreName());
    }

    public <T> List<T> find(MongoTemplate mongo, Class<T> targetClass) {
        Query query = buildQuery();
        return mongo.find(withPaging(query), targetClass, getStoreName());
    }

    /**
     * A zero or negative offset or limit is left unset, so a limit of 0 returns every row; offset
     * 20 with limit 10 gives skip 20, limit 10.
     */
    private Query withPaging(Query query) {
        if (getOffset() > 0) {
            query.skip(getOffset());
        }
        if (getLimit() > 0) {
            query.limit(getLimit());
        }
        return withSorting(query);
    }

    private Query withSorting(Query query) {
        getSortOption().ifPresent(sortOption -> query.with(sortOption.toSort()));
        return query;
    }

}
