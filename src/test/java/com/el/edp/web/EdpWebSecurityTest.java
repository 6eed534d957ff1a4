/*
 * Helpers here build an authenticated admin step by step. captchaCookie opens a session that holds
 * a captcha, and captchaText reads that captcha straight from the session repository. captchaLogin
 * submits it, and adminWithXsrf adds the session's XSRF token. The state-changing tests use the
 * headers this chain produces. Other tests check that a captcha is used once, that ops POSTs need
 * the token, how CORS preflight treats the set origin and other origins, that a concurrent
 * duplicate PUT gets 102 while a database row lock stalls the first, and that RestTemplate stops
 * waiting on a silent socket.
 */
package com.el.edp.web;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.el.app.EdpAppTests;
import com.el.core.web.OpResult;
import com.google.code.kaptcha.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.session.SessionRepository;
import org.springframework.test.context.TestPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Web jobs that need the security settings on: captcha, XSRF, CORS, duplicate-submit isolation; and a
 * short REST client read timeout.
 */
@TestPropertySource(properties = {
    "edp.web.security.captcha=true",
    "edp.web.security.xsrf=true",
    "edp.web.security.cors=" + EdpWebSecurityTest.ORIGIN,
    "edp.web.security.isolation=30",
    "edp.web.client.read-timeout=1",
})
public class EdpWebSecurityTest extends EdpAppTests {

    // A compile-time constant, so the @TestPropertySource annotation can use it.
    static final String ORIGIN = "http://front.example";
    private static final String XSRF = "X-XSRF-TOKEN";

    @Autowired
    private SessionRepository<?> sessions;

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Autowired
    private RestTemplate restTemplate;

    // Prefix of the Redis key that marks a running command for a session and URI.
    @Value("${app.prog-id}")
    private String progId;

    // Used to open a separate JDBC connection outside the application's transactions.
    @Value("${spring.datasource.url}")
    private String dbUrl;

    @LocalServerPort
    private int port;

    /**
     * GET /sec/captcha: the cookie of the session keeping its text.
     */
    private String captchaCookie() {
        // The body is a Base64 image; the Set-Cookie opens the session that stores its text.
        final ResponseEntity<String> image = rest.getForEntity("/sec/captcha", String.class);
        return image.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
    }

    private String captchaText(String cookie) {
        // Expects a cookie of exactly "SESSION=<id>" and reads the captcha text stored under the
        // Kaptcha key in that session.
        return sessions.getSession(cookie.substring("SESSION=".length())).getAttribute(Constants.KAPTCHA_SESSION_KEY);
    }

    private ResponseEntity<String> captchaLogin(String cookie, String captcha) {
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("login", "admin");
        form.add("password", "admin123");
        form.add("captcha", captcha);
        final HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.COOKIE, cookie);
        return rest.postForEntity("/sec/login", with(headers, form), String.class);
    }

    /**
     * The admin session with its XSRF token.
     */
    private HttpHeaders adminWithXsrf() {
        final String cookie = captchaCookie();
        final HttpHeaders headers = new HttpHeaders();
        // The login answers with its own session cookie, which replaces the captcha session for
        // later calls.
        headers.set(HttpHeaders.COOKIE,
            captchaLogin(cookie, captchaText(cookie)).getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0]);
        // With a session, HEAD /sec/xsrf answers the session's token in the X-XSRF-TOKEN header.
        headers.set(XSRF, rest.exchange("/sec/xsrf", HttpMethod.HEAD, with(headers, null), Void.class)
            .getHeaders().getFirst(XSRF));
        return headers;
    }

    private static Map<String, String> role(String code) {
        final Map<String, String> role = new HashMap<>();
        role.put("code", code);
        role.put("name", "web test");
        return role;
    }

    @Test
    public void captchaImageServesOneLoginCheck() throws IOException {
        final ResponseEntity<String> image = rest.getForEntity("/sec/captcha", String.class);
        // Decoding the body and reading it with ImageIO must yield an image.
        assertThat(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.getBody())))).isNotNull();

        String cookie = image.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
        final String text = captchaText(cookie);
        // Appending "x" makes the text wrong, so the check answers NG_CAPTCHA.
        assertThat(captchaLogin(cookie, text + "x").getHeaders().getFirst(OpResult.HTTP_HEADER_ATTR)).isEqualTo("NG_CAPTCHA");
        // the failed check used it up: its right text no longer passes
        assertThat(captchaLogin(cookie, text).getHeaders().getFirst(OpResult.HTTP_HEADER_ATTR)).isEqualTo("NG_CAPTCHA");

        // A new captcha session is needed, since the first captcha has been used up.
        cookie = captchaCookie();
        final ResponseEntity<String> login = captchaLogin(cookie, captchaText(cookie));
        // A successful login carries no result header.
        assertThat(login.getHeaders().containsKey(OpResult.HTTP_HEADER_ATTR)).isFalse();
        final HttpHeaders session = new HttpHeaders();
        session.set(HttpHeaders.COOKIE, login.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0]);
        assertThat(rest.exchange("/sec/principal", HttpMethod.GET, with(session, null), String.class).getBody())
            .contains("\"login\":\"admin\"");
    }

    @Test
    public void antiCsrfPathsNeedTheSessionXsrfToken() {
        // /sec/ssrf without a session creates one and answers a token; /sec/xsrf without a session
        // answers no token.
        final ResponseEntity<Void> ssrf = rest.exchange("/sec/ssrf", HttpMethod.HEAD, null, Void.class);
        assertThat(ssrf.getHeaders().getFirst(HttpHeaders.SET_COOKIE)).startsWith("SESSION=");
        assertThat(ssrf.getHeaders().getFirst(XSRF)).isNotEmpty();
        assertThat(rest.exchange("/sec/xsrf", HttpMethod.HEAD, null, Void.class).getHeaders().containsKey(XSRF)).isFalse();

        final HttpHeaders headers = adminWithXsrf();
        final String token = headers.getFirst(XSRF);
        headers.remove(XSRF);
        // Without the token the POST is refused with 400.
        assertThat(rest.exchange("/eds/ops/iam/roles", HttpMethod.POST, with(headers, role("ADMIN")), String.class)
            .getStatusCodeValue()).isEqualTo(400);
        headers.set(XSRF, token);
        // With the token the request reaches the handler, whose NG_KEY_EXISTS for the existing
        // ADMIN role shows the XSRF check passed.
        assertThat(rest.exchange("/eds/ops/iam/roles", HttpMethod.POST, with(headers, role("ADMIN")), String.class)
            .getHeaders().getFirst(OpResult.HTTP_HEADER_ATTR)).isEqualTo("NG_KEY_EXISTS");
    }

    @Test
    public void corsPreflightFromTheSetOriginIsAllowedWithCredentials() {
        final HttpHeaders preflight = new HttpHeaders();
        preflight.setOrigin(ORIGIN);
        preflight.setAccessControlRequestMethod(HttpMethod.POST);
        final ResponseEntity<String> allowed = rest.exchange("/eds/ops/iam/roles", HttpMethod.OPTIONS,
            with(preflight, null), String.class);
        assertThat(allowed.getHeaders().getAccessControlAllowOrigin()).isEqualTo(ORIGIN);
        assertThat(allowed.getHeaders().getAccessControlAllowCredentials()).isTrue();
        // The result header must be exposed, or a browser script on that origin could not read it.
        assertThat(allowed.getHeaders().getAccessControlExposeHeaders()).contains(OpResult.HTTP_HEADER_ATTR);

        preflight.setOrigin("http://other.example");
        // A preflight from any other origin is refused with 403.
        assertThat(rest.exchange("/eds/ops/iam/roles", HttpMethod.OPTIONS, with(preflight, null), String.class)
            .getStatusCodeValue()).isEqualTo(403);
    }

    @Test
    public void secondCommandWhileTheFirstRunsAnswers102() throws Exception {
        final HttpHeaders headers = adminWithXsrf();
        // nanoTime makes the role code new on each run, so creating it succeeds.
        final String code = "WEB_ISO_" + System.nanoTime();
        assertThat(rest.exchange("/eds/ops/iam/roles", HttpMethod.POST, with(headers, role(code)), String.class)
            .getHeaders().containsKey(OpResult.HTTP_HEADER_ATTR)).isFalse();
        final String uri = "/eds/ops/iam/roles/" + code;
        // Key format: progId:edp.session_command_isolation:<session id>:<uri>; its presence shows
        // the first PUT is in progress.
        final String key = progId + ":edp.session_command_isolation:"
            + headers.getFirst(HttpHeaders.COOKIE).substring("SESSION=".length()) + ":" + uri;
        final Map<String, String> update = Collections.singletonMap("name", "renamed");

        final Future<ResponseEntity<String>> first;
        // Connects as root with an empty password, separately from the application's pool.
        try (Connection db = DriverManager.getConnection(dbUrl, "root", "")) {
            // holding the role row keeps the first update running
            db.setAutoCommit(false);
            // SELECT ... FOR UPDATE holds the row lock until commit, so the application's update
            // of this role blocks.
            final PreparedStatement lock = db.prepareStatement("select CODE from PS_IAM_ROLE where CODE = ? for update");
            lock.setString(1, code);
            lock.executeQuery();
            // The first PUT runs in the background because it blocks on the row lock.
            first = Executors.newSingleThreadExecutor()
                .submit(() -> rest.exchange(uri, HttpMethod.PUT, with(headers, update), String.class));
            // Polls for at most 600 × 50 ms = 30 s for the isolation key to appear.
            for (int wait = 0; wait < 600 && !redisTemplate.hasKey(key); wait++) {
                Thread.sleep(50);
            }
            // A second PUT to the same URI in the same session, while the first still runs,
            // answers status 102.
            assertThat(rawPut(uri, headers, "{\"name\":\"twice\"}")).startsWith("HTTP/1.1 102");
            // Committing releases the lock, so the first PUT can finish.
            db.commit();
        }
        assertThat(first.get().getStatusCodeValue()).isEqualTo(200);
        // Once the first command has finished, the same PUT is accepted again with 200.
        assertThat(rest.exchange(uri, HttpMethod.PUT, with(headers, update), String.class).getStatusCodeValue()).isEqualTo(200);
    }

    /**
     * The status line of a PUT sent over a plain socket (HTTP clients wait past a 1xx status).
     */
    private String rawPut(String uri, HttpHeaders headers, String body) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // A missing answer fails after 30 seconds with SocketTimeoutException instead of
            // hanging.
            socket.setSoTimeout(30_000);
            // Content-Length counts characters, so the body must be ASCII for it to match the byte
            // count. Connection: close makes the server end the socket after its answer.
            socket.getOutputStream().write(("PUT " + uri + " HTTP/1.1\r\nHost: localhost\r\n"
                + "Cookie: " + headers.getFirst(HttpHeaders.COOKIE) + "\r\n" + XSRF + ": " + headers.getFirst(XSRF) + "\r\n"
                + "Content-Type: application/json\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n"
                + body).getBytes(UTF_8));
            // Only the status line is read, e.g. "HTTP/1.1 102 ...".
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine();
        }
    }

    @Test
    public void restTemplateGivesUpAfterTheReadTimeoutInSeconds() throws IOException {
        // Port 0 takes a free port. The socket never accepts, so a connection sits in the backlog
        // and no byte is ever answered.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // a client that never times out gets a reset instead when the socket closes
            Executors.newSingleThreadScheduledExecutor().schedule(() -> { silent.close(); return null; }, 15, TimeUnit.SECONDS);
            final long start = System.currentTimeMillis();
            assertThatThrownBy(() -> restTemplate.getForObject("http://127.0.0.1:" + silent.getLocalPort() + "/", String.class))
                .isInstanceOf(ResourceAccessException.class)
                .hasCauseInstanceOf(SocketTimeoutException.class);
            // A 1-second read timeout means the call ends after at least 0.9 s and well before the
            // socket closes at 15 s.
            assertThat(System.currentTimeMillis() - start).isBetween(900L, 10_000L);
        }
    }
}
