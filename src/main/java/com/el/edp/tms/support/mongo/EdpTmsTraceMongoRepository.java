/*
 * Keeps traces in the PS_TMS_TRACE MongoDB collection. add wraps the trace map in a Trace stamped
 * with the current time and inserts it. find runs a filtered, paged EdpTmsTraceMongoQuery. findAll
 * returns the newest 100 traces through the same query class with no filters.
 */
package com.el.edp.tms.support.mongo;

import com.el.core.domain.PagingResult;
import com.el.edp.tms.api.rest.EdpTmsTrace;
import com.el.edp.tms.api.rest.EdpTmsTraceQuery;
import com.el.edp.tms.spi.java.EdpTmsTraceRepository;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.actuate.trace.Trace;
import org.springframework.data.mongodb.core.MongoTemplate;

@RequiredArgsConstructor
@Slf4j
public class EdpTmsTraceMongoRepository implements EdpTmsTraceRepository {

    private static final int LAST_TRACE_COUNT = 100;

    private final MongoTemplate mongoTemplate;

    public List<Trace> findAll() {

        EdpTmsTraceMongoQuery query = new EdpTmsTraceMongoQuery(null);
        // No filters are applied, so the _id-descending sort of EdpTmsTraceMongoQuery makes these
        // the 100 most recent traces.
        query.setLimit(LAST_TRACE_COUNT);

        return query.find(mongoTemplate, Trace.class);
    }

    @Override
    public void add(Map<String, Object> traceInfo) {

        // The collection name must match EdpTmsTraceMongoQuery.getStoreName, or stored traces will
        // not be found by find and findAll.
        mongoTemplate.insert(new Trace(Date.from(Instant.now()), traceInfo), "PS_TMS_TRACE");
    }

    @Override
    public PagingResult<EdpTmsTrace> find(EdpTmsTraceQuery query) {

        return new EdpTmsTraceMongoQuery(query).paging(mongoTemplate, EdpTmsTrace.class);
    }
}
