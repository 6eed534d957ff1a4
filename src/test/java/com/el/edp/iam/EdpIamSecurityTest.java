/*
 * Checks login, the principal endpoint, logout, URL guarding, renewal of the filter table,
 * password resets and session lookup in the booted application, using users inserted by newUser.
 * The renewal tests add or remove PS_IAM_RES rows and then call renew, restoring both table and
 * filters in finally blocks so later tests see the former guards. Password resets and session
 * lookup go through the injected services and mapper directly, and their effect is then checked by
 * logging in or by a request over HTTP.
 */
package com.el.edp.iam;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.el.edp.iam.api.java.EdpIamCredentialOpsService;
import com.el.edp.iam.api.java.EdpIamFilterTableRenewer;
import com.el.edp.iam.api.java.EdpIamPrincipalManager;
import com.el.edp.iam.support.repository.mapper.EdpIamPasswordResetMapper;
import com.el.edp.iam.support.util.EdpIamOp;
import com.el.edp.util.EdpOpException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Login, principal, logout, URL authorization, password reset and session lookup in the booted start.
 */
public class EdpIamSecurityTest extends EdpIamTests {

    @Autowired
    private EdpIamFilterTableRenewer filterTableRenewer;

    @Autowired
    private EdpIamCredentialOpsService credentialOpsService;

    @Autowired
    private EdpIamPasswordResetMapper passwordResetMapper;

    @Autowired
    private EdpIamPrincipalManager principalManager;

    private int status(String path, HttpMethod method, HttpHeaders headers) {
        // HTTP status only, sending the given headers and no body.
        return rest.exchange(path, method, with(headers, null), String.class).getStatusCodeValue();
    }

    @Test
    public void loginChecksAccountPasswordAndBlock() {
        final String login = unique("sec");
        final long id = newUser(login, null, null);
        assertThat(resultCode(login(login, PASSWORD))).isEqualTo("OK");
        assertThat(resultCode(login(login, PASSWORD + "x"))).isEqualTo(EdpIamOp.NG_ACCOUNT.name());
        assertThat(resultCode(login(unique("nobody"), PASSWORD))).isEqualTo(EdpIamOp.NG_ACCOUNT.name());
        // The block is set straight in the table; a blocked user, a wrong password and an unknown
        // login all get the same NG_ACCOUNT.
        jdbc.update("update PS_IAM_USER set IS_DISABLED = 1 where ID = ?", id);
        assertThat(resultCode(login(login, PASSWORD))).isEqualTo(EdpIamOp.NG_ACCOUNT.name());
        // neither form fields nor an open-id: no realm reads the request
        assertThat(resultCode(post("/sec/login", new HttpHeaders(), "user", login))).isEqualTo(EdpIamOp.NG_UNSUPPORTED.name());
    }

    @Test
    public void principalCarriesRolesAndPermissionsUntilLogout() {
        final String login = unique("sec");
        final String role = unique("R");
        // The role is created with EDS_ALL, so the principal shows the role and an EDS_OPS
        // permission.
        newUser(login, null, role);
        final HttpHeaders session = cookie(login(login, PASSWORD));
        final ResponseEntity<String> principal = rest.exchange("/sec/principal", HttpMethod.GET, with(session, null), String.class);
        assertThat(principal.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(principal.getBody()).contains("\"login\":\"" + login + "\"", "\"roles\":[\"" + role + "\"]",
            "\"resCode\":\"EDS_OPS\"");

        assertThat(resultCode(post("/sec/logout", session))).isEqualTo("OK");
        // After logout the old cookie gets 204 from /sec/principal and 401 on a guarded URL.
        assertThat(status("/sec/principal", HttpMethod.GET, session)).isEqualTo(204);
        assertThat(status("/eds/ops/iam/users", HttpMethod.GET, session)).isEqualTo(401);
    }

    @Test
    public void urlsAskForLoginAndPermission() {
        final String login = unique("sec");
        newUser(login, null, null);
        // No session gives 401, a session without the permission 403, the admin 200; OPTIONS
        // passes without a session.
        assertThat(status("/eds/ops/iam/users", HttpMethod.GET, new HttpHeaders())).isEqualTo(401);
        assertThat(status("/eds/ops/iam/users", HttpMethod.GET, cookie(login(login, PASSWORD)))).isEqualTo(403);
        assertThat(status("/eds/ops/iam/users", HttpMethod.GET, admin())).isEqualTo(200);
        assertThat(status("/eds/ops/iam/users", HttpMethod.OPTIONS, new HttpHeaders())).isEqualTo(200);
    }

    @Test
    public void renewPicksUpNewResource() {
        final String code = unique("RES");
        final String path = "/eds/" + code.toLowerCase();
        final HttpHeaders admin = admin();
        // only [basic] /eds/** = anticsrf,authc guards the path: a logged-in user passes to a missing page
        assertThat(status(path + "/x", HttpMethod.GET, admin)).isEqualTo(404);
        // Once renew reloads the filters the path needs the new resource, which no raab grants, so
        // even the admin gets 403.
        jdbc.update("insert into PS_IAM_RES (CODE, DCODE, NAME, API_PATH, PRIORITY) values (?, 'edp', ?, ?, 10)",
            code, code, path + "/**");
        try {
            filterTableRenewer.renew();
            assertThat(status(path + "/x", HttpMethod.GET, admin)).isEqualTo(403);
        } finally {
            jdbc.update("delete from PS_IAM_RES where CODE = ?", code);
            filterTableRenewer.renew();
        }
    }

    @Test
    public void renewDropsRemovedPatterns() {
        final String narrow = unique("RES");
        final String broad = unique("RES");
        final String path = "/eds/" + broad.toLowerCase();
        final String login = unique("sec");
        final String role = unique("R");
        newUser(login, null, role);
        // The user's role holds a raab granting only the broad resource.
        jdbc.update("insert into PS_IAM_ROLE_RAAB (ROLE_CODE, RAAB_CODE) values (?, ?)", role, createRaab("edp", false, broad));
        final String insert = "insert into PS_IAM_RES (CODE, DCODE, NAME, API_PATH, PRIORITY) values (?, 'edp', ?, ?, 10)";
        jdbc.update(insert, narrow, narrow, path + "/a/**");
        try {
            filterTableRenewer.renew();
            jdbc.update("delete from PS_IAM_RES where CODE = ?", narrow);
            jdbc.update(insert, broad, broad, path + "/**");
            filterTableRenewer.renew();
            // only the broad resource, which the user holds, guards the path now: a missing page
            assertThat(status(path + "/a/x", HttpMethod.GET, cookie(login(login, PASSWORD)))).isEqualTo(404);
        } finally {
            jdbc.update("delete from PS_IAM_RES where CODE in (?, ?)", narrow, broad);
            filterTableRenewer.renew();
        }
    }

    @Test
    public void renewKeepsUrlsGuardedMeanwhile() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        final ExecutorService renewer = Executors.newSingleThreadExecutor();
        // Renews in a loop on another thread while the test thread sends 200 requests without a
        // session, each of which must still get 401.
        final Future<?> renewing = renewer.submit(() -> {
            while (!done.get()) {
                filterTableRenewer.renew();
            }
        });
        try {
            for (int i = 0; i < 200; i++) {
                assertThat(status("/eds/ops/iam/users", HttpMethod.GET, new HttpHeaders())).isEqualTo(401);
            }
        } finally {
            // Stops the loop and the executor even when an assertion failed.
            done.set(true);
            renewer.shutdown();
        }
        // get rethrows, wrapped, any exception the renew loop hit, failing the test.
        renewing.get();
    }

    @Test
    public void passwordResetAppliesNewPassword() {
        final String login = unique("pwd");
        newUser(login, null, null);
        final String newPassword = "Changed#2024y";
        final long resetId = credentialOpsService.createPasswordReset(login + "@example.com", newPassword, 30).getId();
        assertThat(resultCode(login(login, newPassword))).isEqualTo(EdpIamOp.NG_ACCOUNT.name());

        // Applying the reset replaces the password, so the old one is refused afterwards.
        credentialOpsService.applyPasswordReset(resetId);
        assertThat(resultCode(login(login, newPassword))).isEqualTo("OK");
        assertThat(resultCode(login(login, PASSWORD))).isEqualTo(EdpIamOp.NG_ACCOUNT.name());

        // A poor password is rejected when the reset is created, with an EdpOpException carrying
        // NG_POOR_PASSWORD.
        assertThat(((EdpOpException) catchThrowable(() -> credentialOpsService.createPasswordReset(login + "@example.com",
            "short", 30))).getResult()).isEqualTo(EdpIamOp.NG_POOR_PASSWORD);
    }

    @Test
    public void cleanPasswordResetRemovesOnlyExpired() {
        final String login = unique("pwd");
        final long userId = newUser(login, null, null);
        // A negative validity gives a reset that is already expired, created next to a live one.
        final long expired = credentialOpsService.createPasswordReset(login + "@example.com", PASSWORD, -60).getId();
        final long live = credentialOpsService.createPasswordReset(login + "@example.com", PASSWORD, 60).getId();
        // At least 1, as other tests may leave expired resets as well; the user's own rows show
        // only the expired one was removed.
        assertThat(passwordResetMapper.cleanPasswordReset()).isGreaterThanOrEqualTo(1);
        assertThat(jdbc.queryForList("select ID from PS_IAM_PWD_RESET where USER_ID = ?", Long.class, userId))
            .containsExactly(live).doesNotContain(expired);
    }

    @Test
    public void sessionLookupFindsAndEvictsLogins() {
        final String login = unique("ses");
        final long id = newUser(login, null, null);
        final HttpHeaders session = cookie(login(login, PASSWORD));
        // The cookie header is SESSION=<id>, so stripping the prefix gives the id lookup should
        // list for this user.
        assertThat(principalManager.lookup(id)).containsExactly(session.getFirst(HttpHeaders.COOKIE).substring("SESSION=".length()));

        // After evict the same cookie has no principal, so /sec/principal answers 204.
        principalManager.evict(id);
        assertThat(status("/sec/principal", HttpMethod.GET, session)).isEqualTo(204);
    }
}
