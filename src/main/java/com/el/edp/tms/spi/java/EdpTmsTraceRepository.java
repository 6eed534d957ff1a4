/*
 * Extends Spring Boot's actuator trace repository with a paged query that returns traces as
 * EdpTmsTrace results.
 */
package com.el.edp.tms.spi.java;

import com.el.core.domain.PagingResult;
import com.el.edp.tms.api.rest.EdpTmsTrace;
import com.el.edp.tms.api.rest.EdpTmsTraceQuery;

import org.springframework.boot.actuate.trace.TraceRepository;

public interface EdpTmsTraceRepository extends TraceRepository {

    PagingResult<EdpTmsTrace> find(EdpTmsTraceQuery query);

}
