package com.el.app;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Base of the tests that boot the whole application on a random port, against MariaDB (database
 * edp_test, or -Dedp.test.db), Redis, and an in-memory Mongo server started once per JVM.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = EdpApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
public abstract class EdpAppTests {

    static {
        // Runs when the class loads, before Spring builds the context, so the property is set in
        // time; one server serves every test class in the JVM.
        final InetSocketAddress mongo = new MongoServer(new MemoryBackend()).bind();
        System.setProperty("spring.data.mongodb.uri",
            "mongodb://127.0.0.1:" + mongo.getPort() + "/edp_test");
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * The prefix and 12 random hex digits: codes, logins and keys that no other test uses.
     */
    protected static String unique(String prefix) {
        // 12 hex digits give 48 random bits.
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /**
     * POST /sec/login with the form fields; the answer carries the session cookie.
     */
    protected ResponseEntity<String> login(String login, String password) {
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("login", login);
        form.add("password", password);
        return rest.postForEntity("/sec/login", form, String.class);
    }

    /**
     * Headers carrying the session of a successful login.
     */
    protected HttpHeaders session(String login, String password) {
        final HttpHeaders headers = new HttpHeaders();
        // Keeps only name=value of the first Set-Cookie, without its attributes; a login that sets
        // no cookie makes this line throw.
        headers.set(HttpHeaders.COOKIE, login(login, password).getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0]);
        return headers;
    }

    protected HttpHeaders admin() {
        // Session of the admin account from the test data.
        return session("admin", "admin123");
    }

    protected static HttpEntity<Object> with(HttpHeaders headers, Object body) {
        // A null body sends the headers only.
        return new HttpEntity<>(body, headers);
    }
}
