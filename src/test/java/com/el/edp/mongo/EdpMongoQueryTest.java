/*
 * Checks EdpMongoQuery paging against a throwaway collection named with System.nanoTime and
 * dropped in finally. Five documents with n=1..5 are inserted. An anonymous subclass supplies the
 * collection name and the filter n > 1, and the offset, limit and sort settings select one page
 * from the matches.
 */
package com.el.edp.mongo;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.app.EdpAppTests;
import com.el.core.domain.PagingResult;
import com.el.edp.mongo.support.EdpMongoQuery;

import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class EdpMongoQueryTest extends EdpAppTests {

    @Autowired
    private MongoTemplate mongo;

    @Test
    public void pagingCountsAllMatchesAndReturnsTheSortedPage() {
        final String store = "core_paging_" + System.nanoTime();
        for (int n = 1; n <= 5; n++) {
            mongo.insert(new Document("n", n), store);
        }
        final EdpMongoQuery query = new EdpMongoQuery() {
            @Override
            public String getStoreName() {
                return store;
            }

            @Override
            protected Query buildQuery() {
                return new Query(Criteria.where("n").gt(1));
            }
        };
        // The filter matches 2, 3, 4 and 5, so the total is 4. Descending order gives 5, 4, 3, 2;
        // offset 1 skips 5 and limit 2 keeps 4 and 3.
        query.setOffset(1);
        query.setLimit(2);
        query.setSortBy("n");
        query.setSortDirection(Sort.Direction.DESC);
        try {
            final PagingResult<Map> page = query.paging(mongo, Map.class);
            assertThat(page.getTotal()).isEqualTo(4);
            assertThat(page.getRows().stream().map(row -> row.get("n")).collect(Collectors.toList()))
                .containsExactly(4, 3);
        } finally {
            mongo.dropCollection(store);
        }
    }
}
