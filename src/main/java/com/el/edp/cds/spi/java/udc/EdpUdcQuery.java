/*
 * Describes an item query by source name, with an optional keyword and optional paging that both
 * default to empty.
 */
package com.el.edp.cds.spi.java.udc;

import com.el.core.domain.Paging;

import java.util.Optional;

public interface EdpUdcQuery {

    String getSource();

    default Optional<String> getKeyword() {
        return Optional.empty();
    }

    default Optional<Paging> getPaging() {
        return Optional.empty();
    }

    static EdpUdcQuery limit(String source, int limit) {
        return new EdpUdcQuery() {

            @Override
            public String getSource() {
                return source;
            }

            @Override
            public Optional<Paging> getPaging() {
                // The lambda stands in for Paging's single abstract method and returns the limit;
                // a zero or negative limit means no paging, e.g. limit("x", 0) gives empty paging
                // while limit("x", 20) gives paging of 20.
                return limit > 0 ? Optional.of(() -> limit) : Optional.empty();
            }
        };
    }
}
