/*
 * Checks that requests are traced with their client, user, result and feature, and that the traces
 * can be read back. Each test makes its requests through an X-Forwarded-For header holding a fresh
 * random IP, then filters traces by that IP, so traces from other tests in the shared store do not
 * interfere. The traces are read three ways: straight from the PS_TMS_TRACE collection in MongoDB,
 * through the paged query API GET /eds/api/tms/trace, and through /trace, which is fed by
 * EdpTmsTraceRepository.
 */
package com.el.edp.tms;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import com.el.app.EdpAppTests;
import com.el.edp.tms.spi.java.EdpTmsTraceRepository;
import com.mongodb.DBObject;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class EdpTmsTraceTest extends EdpAppTests {

    @Autowired
    private MongoTemplate mongo;

    @Autowired
    private EdpTmsTraceRepository traceRepository;

    private static String clientIp() {
        return "10.77." + ThreadLocalRandom.current().nextInt(256) + "." + ThreadLocalRandom.current().nextInt(256);
    }

    /**
     * From the given client: a failed and a good admin login, an api call, an unknown ops path (404) and a
     * path without a feature; answers the session of the good login.
     */
    private HttpHeaders requestsFrom(String ip) {
        final HttpHeaders client = new HttpHeaders();
        // The trace's info.client is expected to equal this forwarded address.
        client.set("X-Forwarded-For", ip);
        // Goes first, so it is the oldest trace; it carries no session and its trace has no user.
        postLogin(client, "bad-password");
        final HttpHeaders session = new HttpHeaders();
        // Keeps only the name=value part of Set-Cookie, e.g. "SESSION=abc; Path=/; HttpOnly"
        // becomes "SESSION=abc".
        session.set(HttpHeaders.COOKIE, postLogin(client, "admin123").split(";")[0]);
        session.set("X-Forwarded-For", ip);
        // /eds/none has no feature, so only four traces are expected: two logins, the api call and
        // the ops 404.
        for (String path : List.of("/eds/api/sns/inbox/unread", "/eds/ops/none", "/eds/none")) {
            rest.exchange(path, HttpMethod.GET, with(session, null), String.class);
        }
        // With the header gone, later trace queries made with this session are not recorded under
        // the test IP and do not inflate the totals asserted.
        session.remove("X-Forwarded-For");
        return session;
    }

    private String postLogin(HttpHeaders client, String password) {
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("login", "admin");
        form.add("password", password);
        // Answers the first Set-Cookie of the login response; the caller ignores it for the failed
        // login.
        return rest.postForEntity("/sec/login", new HttpEntity<>(form, client), String.class)
            .getHeaders().getFirst(HttpHeaders.SET_COOKIE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void featuredRequestsAreStoredWithTheirInfo() {
        final String ip = clientIp();
        requestsFrom(ip);
        // Takes the raw documents whose info.client is the IP and keeps each info sub-document as
        // a map; containsExactly below relies on them coming back in insertion order.
        final List<Map<String, Object>> traces = mongo.find(query(where("info.client").is(ip)), DBObject.class,
            "PS_TMS_TRACE").stream().map(t -> (Map<String, Object>) ((DBObject) t.get("info")).toMap())
            .collect(Collectors.toList());

        // Each trace is flattened to "path type status result feature". The bad password still has
        // status 200 and is told apart only by the NG_ACCOUNT result.
        assertThat(traces).extracting(t -> t.get("path") + " " + t.get("type") + " " + t.get("status") + " "
                + t.get("result") + " " + ((Map<String, Object>) t.get("feature")).get("code"))
            .containsExactly("/sec/login sec 200 NG_ACCOUNT EDP_SEC_LOGIN", "/sec/login sec 200 OK EDP_SEC_LOGIN",
                "/eds/api/sns/inbox/unread api 200 OK EDP_EDS_API", "/eds/ops/none ops 404 OK EDP_EDS_OPS");
        assertThat(traces.get(0).get("user")).isNull();
        // Indices 1 to 3 are the good login, the api call and the 404, all made as admin (user 1).
        for (Map<String, Object> trace : traces.subList(1, 4)) {
            assertThat(((DBObject) trace.get("user")).get("_id")).isEqualTo(1L);
            assertThat(trace.get("timeTaken")).isInstanceOf(Long.class);
        }
    }

    @Test
    public void queryFiltersAndPagesNewestFirst() {
        // since is taken before any request, so sinceTime=since matches all four traces and
        // untilTime=since matches none.
        final String since = Instant.now().toString(), ip = clientIp();
        final HttpHeaders session = requestsFrom(ip);
        // Newest first the traces are ops/none, api, good login, bad login; offset 1 with limit 2
        // skips ops/none and yields the api path and a login, while the total stays 4.
        assertThat(find(session, ip, "limit=2&offset=1")).containsExactly(4L, "/eds/api/sns/inbox/unread", "/sec/login");
        assertThat(find(session, ip, "auth=true")).containsExactly(1L, "/sec/login");
        assertThat(find(session, ip, "status=404")).containsExactly(1L, "/eds/ops/none");
        // The good login, the api call and the 404 carry user 1; the failed login does not.
        assertThat(find(session, ip, "userId=1")).startsWith(3L);
        assertThat(find(session, ip, "path=/eds/api/sns/inbox/unread")).containsExactly(1L, "/eds/api/sns/inbox/unread");
        // Both logins, failed and good, carry the EDP_SEC_LOGIN feature.
        assertThat(find(session, ip, "feature=EDP_SEC_LOGIN")).startsWith(2L);
        assertThat(find(session, ip, "domain=edp")).startsWith(4L);
        assertThat(find(session, ip, "domain=none")).containsExactly(0L);
        assertThat(find(session, ip, "sinceTime=" + since)).startsWith(4L);
        assertThat(find(session, ip, "untilTime=" + since)).containsExactly(0L);
    }

    /**
     * The total and the paths of the page of GET /eds/api/tms/trace.
     */
    @SuppressWarnings("unchecked")
    private List<Object> find(HttpHeaders session, String ip, String params) {
        // clientIp always limits the search to this test's traces; params adds the filter or
        // paging under test.
        final Map<String, Object> page = rest.exchange("/eds/api/tms/trace?clientIp=" + ip + "&" + params,
            HttpMethod.GET, with(session, null), Map.class).getBody();
        final List<Object> result = ((List<Map<String, Map<String, Object>>>) page.get("rows")).stream()
            .map(row -> row.get("info").get("path")).collect(Collectors.toList());
        // The total is put in front, so results read as [total, path, path, ...].
        result.add(0, ((Number) page.get("total")).longValue());
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void actuatorTraceListsTheNewest100() {
        // Adds 101 traces (0 to 100), one over the 100 that /trace lists.
        for (int i = 0; i <= 100; i++) {
            traceRepository.add(Map.of("path", "/tms-test/" + i));
        }
        final List<Map<String, Map<String, Object>>> traces = rest.getForObject("/trace", List.class);
        // Newest first: /tms-test/100 leads, /tms-test/1 is last and /tms-test/0 is dropped.
        assertThat(traces).hasSize(100);
        assertThat(traces.get(0).get("info")).containsEntry("path", "/tms-test/100");
        assertThat(traces.get(99).get("info")).containsEntry("path", "/tms-test/1");
    }
}
