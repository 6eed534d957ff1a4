package com.el.edp.iam;

import com.el.app.EdpAppTests;
import com.el.core.web.OpResult;
import com.el.edp.iam.api.java.EdpIamCredentialService;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Booted-application base of the IAM security tests: users made with unique logins, result codes and
 * session cookies of the answers.
 */
public abstract class EdpIamTests extends EdpAppTests {

    protected static final String PASSWORD = "Secret#2024x";

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected EdpIamCredentialService credentialService;

    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /**
     * A new user holding PASSWORD, in the given role (created when missing, granted all of EDS), or none.
     */
    protected long newUser(String login, String language, String role) {
        final String salt = credentialService.generateRandomSalt();
        jdbc.update("insert into PS_IAM_USER (LOGIN, EMAIL, NAME, LANGUAGE, TIMEZONE, PASSWORD, SALT)"
                + " values (?, ?, ?, ?, 'Europe/Paris', ?, ?)",
            login, login + "@example.com", login, language, credentialService.hashCredentials(PASSWORD, salt), salt);
        final long id = jdbc.queryForObject("select ID from PS_IAM_USER where LOGIN = ?", Long.class, login);
        if (role != null) {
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
        cookies.stream().filter(c -> c.startsWith("SESSION=")).reduce((a, b) -> b)
            .ifPresent(c -> headers.set(HttpHeaders.COOKIE, c.split(";")[0]));
        return headers;
    }

    protected ResponseEntity<String> post(String path, HttpHeaders headers, String... fields) {
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return rest.postForEntity(path, with(headers, form), String.class);
    }
}
