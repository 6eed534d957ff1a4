package com.el.edp.iam;

import com.el.app.EdpAppTests;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Shared calls of the IAM tests: JSON over HTTP with a session, the result code header, unique codes.
 */
public abstract class EdpIamTestSupport extends EdpAppTests {

    protected static final String PWD = "Iamadm_2024x";

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);

    @Autowired
    protected JdbcTemplate jdbc;

    private final ObjectMapper mapper = new ObjectMapper();

    protected static String uniq(String prefix) {
        return prefix + SEQ.incrementAndGet();
    }

    protected ResponseEntity<String> call(HttpMethod method, String url, HttpHeaders headers, Object body) {
        return rest.exchange(url, method, with(headers, body), String.class);
    }

    protected static String code(ResponseEntity<?> response) {
        final String code = response.getHeaders().getFirst("el-result-code");
        return code == null ? String.valueOf(response.getStatusCodeValue()) : code;
    }

    @SneakyThrows
    protected JsonNode json(ResponseEntity<String> response) {
        return mapper.readTree(response.getBody());
    }

    protected static Map<String, Object> map(Object... pairs) {
        final Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Creates a role over HTTP and returns its code. */
    protected String createRole(HttpHeaders admin, String code, String name) {
        assertOk(call(HttpMethod.POST, "/eds/ops/iam/roles", admin, map("code", code, "name", name)));
        return code;
    }

    /** Creates a user over HTTP and returns its id. */
    protected long createUser(HttpHeaders admin, String login, String name) {
        final ResponseEntity<String> r = call(HttpMethod.POST, "/eds/ops/iam/users", admin, map("login", login,
            "name", name, "email", uniq("m") + "@edp.test", "password", PWD, "timezone", "Asia/Shanghai"));
        assertOk(r);
        return Long.parseLong(r.getBody());
    }

    /** A raab of one domain granting the given resources (perm rows disabled when asked). */
    protected String createRaab(String dcode, boolean permDisabled, String... resCodes) {
        final String raab = uniq("IAMADM_RAAB_");
        jdbc.update("insert into PS_IAM_RAAB (CODE, DCODE, NAME) values (?, ?, ?)", raab, dcode, raab);
        for (String res : resCodes) {
            jdbc.update("insert into PS_IAM_RAAB_PERM (RAAB_CODE, RES_CODE, ACT_CODE, IS_DISABLED) values (?, ?, '*', ?)",
                raab, res, permDisabled ? 1 : 0);
        }
        return raab;
    }

    protected static void assertOk(ResponseEntity<String> response) {
        if (!"200".equals(code(response))) {
            throw new AssertionError("not OK: " + code(response) + " " + response.getBody());
        }
    }
}
