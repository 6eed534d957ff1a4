/*
 * Turns an optional EdpTmsTraceQuery into a MongoDB Query over PS_TMS_TRACE, whose documents are
 * queried by 'timestamp' and by fields under 'info'. The constructor copies limit and offset and
 * fixes the sort to _id descending, so results come newest first. setSortBy is overridden to
 * ignore callers. buildQuery adds one criterion for each parameter that is set. Only the user,
 * client IP and time filters apply when auth is requested, and the status, path, feature and
 * domain filters apply otherwise. With null params, no criteria are added and every trace matches.
 */
package com.el.edp.tms.support.mongo;

import com.el.edp.mongo.support.EdpMongoQuery;
import com.el.edp.tms.api.rest.EdpTmsTraceQuery;
import com.el.edp.util.EdpWebUtil;

import java.io.Serializable;
import java.time.Instant;

import javax.annotation.Nullable;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;

public class EdpTmsTraceMongoQuery extends EdpMongoQuery implements Serializable {

    /**
     * This name must stay equal to the collection name used by EdpTmsTraceMongoRepository.add, or
     * queries will not see the stored traces.
     */
    @Override
    public String getStoreName() {
        return "PS_TMS_TRACE";
    }

    /**
     * Width of an HTTP status class, used to widen one status code into its whole series.
     */
    private static final int HTTP_STATUS_SERIES_SPAN = 100;

    private final EdpTmsTraceQuery params;

    EdpTmsTraceMongoQuery(@Nullable EdpTmsTraceQuery params) {

        this.params = params;

        if (params != null) {
            setLimit(params.getLimit());
            setOffset(params.getOffset());
        }

        // The parent setter is called directly because this class's setSortBy override ignores
        // every value.
        super.setSortBy("_id");
        super.setSortDirection(Sort.Direction.DESC);
    }

    @Override
    public void setSortBy(String sortBy) {
    }

    private void addTimestampCriteria(Query query) {

        Instant sinceTime = params.getSinceTime();
        Instant untilTime = params.getUntilTime();

        // The range is half-open, with sinceTime inclusive and untilTime exclusive. Either bound
        // may be absent, which leaves that side open.
        if (sinceTime != null || untilTime != null) {

            Criteria filter = Criteria.where("timestamp");

            if (sinceTime != null) {
                filter.gte(sinceTime);
            }

            if (untilTime != null) {
                filter.lt(untilTime);
            }

            query.addCriteria(filter);
        }
    }

    /**
     * The auth filter selects successful sec calls (login and logout): sec type, HTTP 200 and result
     * OK. When it is set, the status, path, feature and domain filters are ignored.
     */
    private boolean addAuthCriteria(Query query) {

        boolean auth = params.isAuth();

        if (auth) {

            query.addCriteria(Criteria.where("info.type").is(EdpWebUtil.ApiTypes.sec));
            query.addCriteria(Criteria.where("info.status").is(HttpStatus.OK.value()));
            query.addCriteria(Criteria.where("info.result").is("OK"));
        }

        return auth;
    }

    private void addStatusCriteria(Query query) {

        Integer status = params.getStatus();

        if (status != null) {

            // Integer division rounds down to the series: 404 gives s = 400 and matches 400 ≤
            // status < 500, and 201 matches 200 to 299.
            int s = status / HTTP_STATUS_SERIES_SPAN * HTTP_STATUS_SERIES_SPAN;

            query.addCriteria(Criteria.where("info.status")
                    .gte(s)
                    .lt(s + HTTP_STATUS_SERIES_SPAN));
        }
    }

    private void addUserIdCriteria(Query query) {

        Long userId = params.getUserId();

        if (userId != null) {
            query.addCriteria(Criteria.where("info.user._id")
                    .is(userId));
        }
    }

    private void addDomainCriteria(Query query) {

        String domain = params.getDomain();

        // hasText skips null, empty and whitespace-only values. A value that is set is trimmed and
        // then matched exactly, and the same applies to the feature, path and client IP filters.
        if (StringUtils.hasText(domain)) {
            query.addCriteria(Criteria.where("info.feature.dcode")
                    .is(domain.trim()));
        }
    }

    private void addFeatureCriteria(Query query) {

        String feature = params.getFeature();

        if (StringUtils.hasText(feature)) {
            query.addCriteria(Criteria.where("info.feature.code")
                    .is(feature.trim()));
        }
    }

    private void addPathCriteria(Query query) {

        String path = params.getPath();

        if (StringUtils.hasText(path)) {
            query.addCriteria(Criteria.where("info.path")
                    .is(path.trim()));
        }
    }

    private void addClientIpCriteria(Query query) {

        String clientIp = params.getClientIp();

        if (StringUtils.hasText(clientIp)) {
            query.addCriteria(Criteria.where("info.client")
                    .is(clientIp.trim()));
        }
    }

    @Override
    protected Query buildQuery() {

        Query query = new Query();

        if (params != null) {

            addUserIdCriteria(query);
            addClientIpCriteria(query);
            addTimestampCriteria(query);

            // The status filter is skipped under auth because the auth filter already fixes
            // info.status to 200.
            if (!addAuthCriteria(query)) {

                addStatusCriteria(query);
                addPathCriteria(query);
                addFeatureCriteria(query);
                addDomainCriteria(query);
            }

        }

        return query;
    }

}
