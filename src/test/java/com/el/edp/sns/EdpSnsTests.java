/*
 * Abstract base for SNS tests that builds the actors and the live connections they need. newUser
 * adds a user with the ADMIN role and returns its ID, and sessionOf logs that user in over HTTP.
 * connect then opens a SockJS socket with that login session. Each text frame the server pushes
 * goes into the client's queue, and next or none reads it from there, so a test can assert on
 * pushed messages without waiting on callbacks.
 */
package com.el.edp.sns;

import com.el.app.EdpAppTests;
import com.el.edp.sns.api.java.EdpSnsInboxPayload;
import com.el.edp.sns.api.java.EdpSnsInboxType;

import java.net.URI;
import java.time.Instant;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.http.HttpHeaders;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;
import org.springframework.web.socket.sockjs.client.SockJsClient;
import org.springframework.web.socket.sockjs.client.WebSocketTransport;

/**
 * SNS test helpers: fresh users (password admin123, role ADMIN) and SockJS clients of edp.sns.ws.entry (/ws).
 */
public abstract class EdpSnsTests extends EdpAppTests {

    /**
     * Random port of the embedded server, used by connect(HttpHeaders) for the /ws endpoint.
     */
    @LocalServerPort
    protected int port;


    protected long newUser(String tag) {
        final String login = unique(tag);
        jdbc.update("insert into PS_IAM_USER (LOGIN, EMAIL, NAME, PASSWORD, SALT)"
            + " select ?, ?, ?, PASSWORD, SALT from PS_IAM_USER where ID = 1", login, login + "@example.com", login);
        // Reads the ID back by the login just inserted, which is unique per call.
        final long id = jdbc.queryForObject("select ID from PS_IAM_USER where LOGIN = ?", Long.class, login);
        jdbc.update("insert into PS_IAM_USER_ROLE (USER_ID, ROLE_CODE) values (?, 'ADMIN')", id);
        return id;
    }

    protected String loginOf(long id) {
        return jdbc.queryForObject("select LOGIN from PS_IAM_USER where ID = ?", String.class, id);
    }

    /**
     * Works because the hash and salt were copied from user 1, whose password is admin123.
     */
    protected HttpHeaders sessionOf(long id) {
        return session(loginOf(id), "admin123");
    }

    /**
     * The sender is always user 1. Duplicate recipients collapse in the HashSet, and no recipients
     * gives an empty set. List.of rejects a null ID.
     */
    protected static EdpSnsInboxPayload payload(EdpSnsInboxType type, String subject, Long... tos) {
        final EdpSnsInboxPayload payload = new EdpSnsInboxPayload();
        payload.setType(type);
        payload.setFrom(1L);
        payload.setTos(new HashSet<>(List.of(tos)));
        payload.setSubject(subject);
        payload.setContent("content of " + subject);
        payload.setSendTime(Instant.now());
        return payload;
    }

    /**
     * A SockJS session of a logged-in user and the messages it receives.
     */
    protected static class Client {
        /**
         * Written by the socket handler's thread and read by the test thread; the blocking queue
         * hands messages across safely.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketSession session;

        /**
         * Returns null after 10 seconds without a message, so a missing push fails the assertion
         * instead of hanging the test.
         */
        String next() throws InterruptedException {
            return received.poll(10, TimeUnit.SECONDS);
        }

        /**
         * Tests expect null here; any message that arrives within the second is returned and fails
         * that expectation.
         */
        String none() throws InterruptedException { // nothing more within a second
            return received.poll(1, TimeUnit.SECONDS);
        }
    }

    protected Client connect(int port, HttpHeaders session) throws Exception {
        final Client client = new Client();
        final SockJsClient sockJs = new SockJsClient(Collections.singletonList(
            new WebSocketTransport(new StandardWebSocketClient())));
        // The handshake sends the session cookie from the given headers. get waits at most 10
        // seconds and throws TimeoutException if the socket does not open.
        client.session = sockJs.doHandshake(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession s, TextMessage message) {
                client.received.add(message.getPayload());
            }
        }, new WebSocketHttpHeaders(session), URI.create("http://127.0.0.1:" + port + "/ws")).get(10, TimeUnit.SECONDS);
        // the server registers the session just after it sends the SockJS open frame
        Thread.sleep(500);
        return client;
    }

    /**
     * Connects to this test's own server.
     */
    protected Client connect(HttpHeaders session) throws Exception {
        return connect(port, session);
    }
}
