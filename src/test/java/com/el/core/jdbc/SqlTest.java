/*
 * Checks Sql paging and counting against rows 1 to 50 from MariaDB's sequence table. It also
 * checks that SqlUtil's inlined literals match only the intended words in a small inline table.
 */
package com.el.core.jdbc;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.app.EdpAppTests;
import com.el.core.domain.PagingQuery;
import com.el.core.util.SqlUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Sql and SqlUtil as the mappers use them, run on the application's MariaDB connections
 * (sql_mode 'ORACLE,NO_BACKSLASH_ESCAPES').
 */
public class SqlTest extends EdpAppTests {

    /**
     * Five words hold LIKE wildcards, a quote and an ampersand, along with near-misses (axb, it's
     * 500) that a loosely escaped pattern would also match.
     */
    private static final String WORDS = "(select 'a_b' v from dual union all select 'axb' from dual"
        + " union all select 'it''s 50%' from dual union all select 'it''s 500' from dual"
        + " union all select 'r&d' from dual) t";


    private List<Integer> seqs(String sql) {
        return jdbc.queryForList(sql).stream().map(row -> ((Number) row.get("seq")).intValue())
            .collect(Collectors.toList());
    }

    private Sql query() {
        // seq_1_to_50 is MariaDB's sequence table, so seq > 10 ordered descending gives 40 rows,
        // from 50 down to 11.
        return new Sql().SELECT("seq").FROM("seq_1_to_50").WHERE("seq > 10").ORDER_BY("seq desc");
    }

    @Test
    public void rownumPagingKeepsTheOrderedPageAndCountCoversAllRows() {
        assertThat(jdbc.queryForObject("select @@sql_mode", String.class))
            .contains("ORACLE").contains("NO_BACKSLASH_ESCAPES");

        final PagingQuery page = PagingQuery.top(3);
        // top(3) is the first page of three: 50, 49, 48.
        assertThat(seqs(query().toPagingSql(page))).containsExactly(50, 49, 48);

        // With offset 20 and the limit still 3, rows 50 to 31 are skipped, so the page is 30, 29,
        // 28.
        page.setOffset(20);
        final String paged = query().toPagingSql(page);
        assertThat(seqs(paged)).containsExactly(30, 29, 28);
        assertThat(SqlUtil.isPagingSql(paged, page)).isTrue();
        // The paged text is recognised as paging SQL for this page, while the plain query text is
        // not.
        assertThat(SqlUtil.isPagingSql(query().toString(), page)).isFalse();

        // A fresh PagingQuery does not cut the result, so all 40 rows come back.
        assertThat(seqs(query().toPagingSql(new PagingQuery()))).hasSize(40);
        assertThat(jdbc.queryForObject(new Sql().FROM("seq_1_to_50").WHERE("seq > 10").toCountSql(), Long.class))
            .isEqualTo(40L);
    }

    private List<String> where(String condition) {
        return jdbc.queryForList("select v from " + WORDS + " where v " + condition + " order by v", String.class);
    }

    @Test
    public void inlinedLiteralsMatchOnlyThemselves() {
        // The underscore is taken literally, so axb is not matched.
        assertThat(where("like " + SqlUtil.toSqlLikeString("a_b"))).containsExactly("a_b");
        // A substring pattern: it matches "it's 50%" through the leading "i", but not "it's 500",
        // so the text's own % is taken literally and its quote is escaped.
        assertThat(where("like " + SqlUtil.toSqlLikeString("t's 50%"))).containsExactly("it's 50%");
        assertThat(where("like " + SqlUtil.toSqlLikeString("r&d"))).containsExactly("r&d");
        // The doubled quote makes this an exact match on "it's 500" alone.
        assertThat(where("= " + SqlUtil.toSqlString("it's 500"))).containsExactly("it's 500");
        // LinkedHashSet keeps insertion order in the generated IN list, though the result order
        // comes from the ORDER BY.
        assertThat(where("in " + SqlUtil.toSqlStringSet(new LinkedHashSet<>(Arrays.asList("a_b", "r&d")))))
            .containsExactly("a_b", "r&d");
    }
}
