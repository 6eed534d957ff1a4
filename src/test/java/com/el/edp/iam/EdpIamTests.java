/*
 * Base of the IAM tests, building on the inherited rest, jdbc, with and unique helpers of
 * EdpAppTests. newUser inserts users straight into the tables with a salted hash from the
 * credential service, while createRole and createUser go through the admin REST API and createRaab
 * writes raab and permission rows directly. Answers are read either through OpResult's result code
 * or through the el-result-code header with the HTTP status as fallback. cookie turns an answer
 * into headers that carry its session into later requests.
 */
package com.el.edp.iam;

import com.el.app.EdpAppTests;
import com.el.core.web.OpResult;
import com.el.edp.iam.api.java.EdpIamCredentialService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Booted-application base of the IAM tests: users, roles and raabs made with unique codes, JSON calls with a
 * session, result codes and session cookies of the answers.
 */
public abstract class EdpIamTests extends EdpAppTests {

    /**
     * Password of every user made here; it passes the server's password rules, unlike the short
     * ones tests use to provoke NG_POOR_PASSWORD.
     */
    protected static final String PASSWORD = "Secret_2024x";

    @Autowired
    protected EdpIamCredentialService credentialService;

    /**
     * A new user holding PASSWORD, in the given role (created when missing, granted all of EDS), or none.
     */
    protected long newUser(String login, String language, String role) {
        // A fresh salt per user; hash and salt are stored together in the user row.
        final String salt = credentialService.generateRandomSalt();
        jdbc.update("insert into PS_IAM_USER (LOGIN, EMAIL, NAME, LANGUAGE, TIMEZONE, PASSWORD, SALT)"
                + " values (?, ?, ?, ?, 'Europe/Paris', ?, ?)",
            login, login + "@example.com", login, language, credentialService.hashCredentials(PASSWORD, salt), salt);
        // The id is read back by login, which callers keep unique.
        final long id = jdbc.queryForObject("select ID from PS_IAM_USER where LOGIN = ?", Long.class, login);
        if (role != null) {
            // insert ignore lets several users share one role without failing on the role and raab
            // rows that already exist.
            jdbc.update("insert ignore into PS_IAM_ROLE (CODE, NAME) values (?, ?)", role, role);
            jdbc.update("insert ignore into PS_IAM_ROLE_RAAB (ROLE_CODE, RAAB_CODE) values (?, 'EDS_ALL')", role);
            jdbc.update("insert into PS_IAM_USER_ROLE (USER_ID, ROLE_CODE) values (?, ?)", id, role);
        }
        return id;
    }

    protected static String resultCode(ResponseEntity<?> response) {
        return OpResult.getResultCode(response);
    }

    /**
     * Headers carrying the session cookie the answer set.
     */
    protected static HttpHeaders cookie(ResponseEntity<?> response) {
        final List<String> cookies = response.getHeaders().get(HttpHeaders.SET_COOKIE);
        final HttpHeaders headers = new HttpHeaders();
        // Keeps the last SESSION cookie when several are set, and only its name=value part before
        // the first ';'; with no SESSION cookie the headers stay empty.
        cookies.stream().filter(c -> c.startsWith("SESSION=")).reduce((a, b) -> b)
            .ifPresent(c -> headers.set(HttpHeaders.COOKIE, c.split(";")[0]));
        return headers;
    }

    protected ResponseEntity<String> post(String path, HttpHeaders headers, String... fields) {
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // Fields come as alternating name and value, so their count must be even.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return rest.postForEntity(path, with(headers, form), String.class);
    }

    private final ObjectMapper mapper = new ObjectMapper();

    protected ResponseEntity<String> call(HttpMethod method, String url, HttpHeaders headers, Object body) {
        return rest.exchange(url, method, with(headers, body), String.class);
    }

    protected static String code(ResponseEntity<?> response) {
        final String code = response.getHeaders().getFirst("el-result-code");
        // Prefers the el-result-code header; without it the status as text, e.g. "403".
        return code == null ? String.valueOf(response.getStatusCodeValue()) : code;
    }

    @SneakyThrows
    protected JsonNode json(ResponseEntity<String> response) {
        return mapper.readTree(response.getBody());
    }

    protected static Map<String, Object> map(Object... pairs) {
        // Alternating key and value pairs; a HashMap accepts null values, which Map.of would
        // reject.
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
        // A random e-mail per user keeps the e-mail from repeating between users; the body of a
        // successful create is the new id.
        final ResponseEntity<String> r = call(HttpMethod.POST, "/eds/ops/iam/users", admin, map("login", login,
            "name", name, "email", unique("m") + "@edp.test", "password", PASSWORD, "timezone", "Asia/Shanghai"));
        assertOk(r);
        return Long.parseLong(r.getBody());
    }

    /** A raab of one domain granting the given resources (perm rows disabled when asked). */
    protected String createRaab(String dcode, boolean permDisabled, String... resCodes) {
        final String raab = unique("IAMADM_RAAB_");
        jdbc.update("insert into PS_IAM_RAAB (CODE, DCODE, NAME) values (?, ?, ?)", raab, dcode, raab);
        for (String res : resCodes) {
            // One permission row per resource with the wildcard action '*', all enabled or all
            // disabled as asked.
            jdbc.update("insert into PS_IAM_RAAB_PERM (RAAB_CODE, RES_CODE, ACT_CODE, IS_DISABLED) values (?, ?, '*', ?)",
                raab, res, permDisabled ? 1 : 0);
        }
        return raab;
    }

    protected static void assertOk(ResponseEntity<String> response) {
        // Uses code, so a response passes with el-result-code 200, or with no such header and
        // status 200; the error carries code and body.
        if (!"200".equals(code(response))) {
            throw new AssertionError("not OK: " + code(response) + " " + response.getBody());
        }
    }
}
