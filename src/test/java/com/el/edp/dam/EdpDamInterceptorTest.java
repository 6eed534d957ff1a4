/*
 * Checks DAM interceptors in the default setup, through the user and role admin endpoints and
 * through the user mapper directly. A created user must get a generated id, and a paged query must
 * return only the requested page together with the full total. Paged statements run twice in one
 * transaction must not be served from the cache. Each test uses a unique prefix for its logins or
 * role codes, so totals count only rows made by that test.
 */
package com.el.edp.dam;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.app.EdpAppTests;
import com.el.edp.iam.api.java.EdpIamUserQuery;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * DAM interceptors of the default context (no control rows): commands with generated keys, paging and count.
 */
public class EdpDamInterceptorTest extends EdpAppTests {

    @Autowired
    private EdpIamUserMapper userMapper;

    @Autowired
    private PlatformTransactionManager transactionManager;

    private ResponseEntity<String> get(HttpHeaders admin, String url) {
        return rest.exchange(url, HttpMethod.GET, with(admin, null), String.class);
    }

    /**
     * Posts a new user and returns the id from the response body; fails unless the status is 200.
     */
    private long createUser(HttpHeaders admin, String login) {
        final Map<String, Object> user = new HashMap<>();
        user.put("login", login);
        user.put("email", login + "@example.com");
        user.put("name", login);
        user.put("timezone", "Asia/Shanghai");
        user.put("password", "Dam#Passw0rd-2024");
        final ResponseEntity<Long> created = rest.exchange("/eds/ops/iam/users", HttpMethod.POST,
            with(admin, user), Long.class);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.OK);
        return created.getBody();
    }

    @Test
    public void createdUserGetsGeneratedId() {
        final HttpHeaders admin = admin();
        final String login = unique("dam");
        final long id = createUser(admin, login);

        // Above 1 because the seeded user already holds id 1, so the id must be a freshly
        // generated key.
        assertThat(id).isGreaterThan(1);
        assertThat(get(admin, "/eds/ops/iam/users/" + id).getBody()).contains("\"login\":\"" + login + "\"");
    }

    @Test
    public void pagingQueryRunsOnePageFromOffsetAndSetsTotal() {
        final HttpHeaders admin = admin();
        final String prefix = unique("dam");
        for (int i = 0; i < 3; i++) {
            createUser(admin, prefix + i);
        }

        // Of three matching users, limit 2 with offset 2 leaves only the third. The total stays 3,
        // so the count covers all matches, not just the page.
        final String page2 = get(admin, "/eds/ops/iam/users?nameLike=" + prefix + "&limit=2&offset=2").getBody();
        assertThat(page2).contains("\"total\":3").contains(prefix + "2").doesNotContain(prefix + "0");
        // Without an offset the page starts at the first row: it holds prefix0 and prefix1, but
        // not prefix2.
        assertThat(get(admin, "/eds/ops/iam/users?nameLike=" + prefix + "&limit=2").getBody())
            .contains("\"total\":3").contains(prefix + "1").doesNotContain(prefix + "2");
    }

    @Test
    public void pagesOfOneStatementInOneSessionAreNotTakenFromTheCache() {
        final HttpHeaders admin = admin();
        final String prefix = unique("dam");
        createUser(admin, prefix + 0);
        createUser(admin, prefix + 1);

        // Both queries run inside one transaction and differ only in the offset. If the second
        // page were taken from a cached first page, both logins would be prefix0 and the assert
        // would fail. The order is left open because the query states none.
        final List<String> logins = new TransactionTemplate(transactionManager).execute(tx ->
            Arrays.asList(0, 1).stream().map(offset -> {
                final EdpIamUserQuery query = new EdpIamUserQuery();
                query.setNameLike(prefix);
                query.setLimit(1);
                query.setOffset(offset);
                return userMapper.findUsers(query).get(0).getLogin();
            }).collect(Collectors.toList()));
        assertThat(logins).containsExactlyInAnyOrder(prefix + 0, prefix + 1);
    }

    @Test
    public void pagedStatementAndCountAreNotPagedAgain() {
        final HttpHeaders admin = admin();
        final String prefix = unique("dam").toUpperCase();
        for (int i = 0; i < 3; i++) {
            final Map<String, Object> role = new HashMap<>();
            role.put("code", prefix + i);
            role.put("name", prefix + i);
            assertThat(rest.exchange("/eds/ops/iam/roles", HttpMethod.POST, with(admin, role), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.OK);
        }

        // The role listing must also return only the third of three roles, with a total of 3.
        assertThat(get(admin, "/eds/ops/iam/roles?nameLike=" + prefix + "&limit=2&offset=2").getBody())
            .contains("\"total\":3").contains(prefix + "2").doesNotContain(prefix + "1");
    }
}
