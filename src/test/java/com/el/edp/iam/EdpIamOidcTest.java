/*
 * Drives open-id login, binding and unbinding, the login listener callbacks and the principal
 * service over HTTP against the booted context. An unbound open-id is refused but its answer sets
 * a session cookie, and a form login on that same session then writes the PS_IAM_OPEN_ID row that
 * later open-id logins read and logout removes. The Recorder bean collects listener events into a
 * list the tests inspect. The Probe controller returns principal service values per request, so
 * the no-session case and a logged-in user can be compared.
 */
package com.el.edp.iam;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.edp.iam.api.java.EdpIamPrincipalService;
import com.el.edp.iam.spi.java.EdpIamLoginListener;
import com.el.edp.iam.spi.java.realm.EdpIamToken;
import com.el.edp.iam.support.util.EdpIamOp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.subject.Subject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Open-id login and binding through the IDP stand-in, logout through the open-id binder, login listeners
 * and the principal service inside requests: one context with the stand-in realm, a recording listener
 * and a probe of the principal service.
 */
@Import({EdpIamOidcIdpStandIn.Realm.class, EdpIamOidcTest.Recorder.class, EdpIamOidcTest.Probe.class})
public class EdpIamOidcTest extends EdpIamTests {

    // Login listener registered by the Import; each event becomes one string, so tests assert on
    // the list without depending on order, and the copy-on-write list lets callbacks add while the
    // test thread reads.
    public static class Recorder implements EdpIamLoginListener {
        final List<String> heard = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccessfulLogin(EdpIamToken token, Subject subject) {
            // Success entries read "ok:<login>:<flag>", the flag telling whether the subject
            // principal's text contains login=<token principal>; e.g. login abc yields
            // ok:abc:true.
            heard.add("ok:" + token.getPrincipal() + ":" + subject.getPrincipal().toString().contains("login=" + token.getPrincipal()));
        }

        @Override
        public void onFailedLogin(EdpIamToken token, AuthenticationException exception) {
            // Failure entries carry only the attempted principal, e.g. ng:abc.
            heard.add("ng:" + token.getPrincipal());
        }
    }

    @RestController
    public static class Probe {
        @Autowired
        private EdpIamPrincipalService principalService;

        @GetMapping("/test/iam/principal")
        public Map<String, Object> principal() {
            // Map.of rejects null values, so an absent language or timezone is mapped to "-".
            return Map.of("id", principalService.getId(), "user", principalService.isUser(),
                "language", principalService.getLanguage().orElse("-"),
                "timezone", principalService.getTimezone().map(Object::toString).orElse("-"));
        }
    }

    @Autowired
    private Recorder recorder;

    private String boundUser(String openId) {
        // Gives the bound user id as text, or null when no row exists; findFirst avoids the
        // exception queryForObject raises on zero rows.
        return jdbc.queryForList("select USER_ID from PS_IAM_OPEN_ID where OPEN_ID = ?", String.class, openId)
            .stream().findFirst().orElse(null);
    }

    @Test
    public void unboundOpenIdIsBoundByFormLoginThenLogsIn() {
        final String login = unique("oidc");
        final long id = newUser(login, null, null);
        final String openId = unique("oid");

        final ResponseEntity<String> unbound = post("/sec/login", new HttpHeaders(), "openid", openId);
        assertThat(resultCode(unbound)).isEqualTo(EdpIamOp.NG_ACCOUNT.name());
        // The refused open-id login's session is reused, so the form login below runs in the
        // session that saw the open-id.
        final HttpHeaders browser = cookie(unbound);
        assertThat(resultCode(post("/sec/login", browser, "login", login, "password", PASSWORD))).isEqualTo("OK");
        // After the form login in that session the open-id is bound to the new user's id.
        assertThat(boundUser(openId)).isEqualTo(String.valueOf(id));

        // A fresh session with the same open-id now logs in as the bound user, shown by the login
        // in /sec/principal.
        final HttpHeaders other = cookie(post("/sec/login", new HttpHeaders(), "openid", openId));
        assertThat(rest.exchange("/sec/principal", HttpMethod.GET, with(other, null), String.class)
            .getBody()).contains("\"login\":\"" + login + "\"");
    }

    @Test
    public void logoutRemovesOpenIdBinding() {
        final String login = unique("oidc");
        final long id = newUser(login, null, null);
        final String openId = unique("oid");
        // The binding is written straight to the table, so the open-id login below succeeds
        // without a form login first.
        jdbc.update("insert into PS_IAM_OPEN_ID (OPEN_ID, USER_ID) values (?, ?)", openId, id);

        final HttpHeaders session = cookie(post("/sec/login", new HttpHeaders(), "openid", openId));
        assertThat(resultCode(post("/sec/logout", session))).isEqualTo("OK");
        // Logging out the open-id session deleted its binding, so the same open-id is refused
        // afterwards.
        assertThat(boundUser(openId)).isNull();
        assertThat(resultCode(post("/sec/login", new HttpHeaders(), "openid", openId))).isEqualTo(EdpIamOp.NG_ACCOUNT.name());
    }

    @Test
    public void listenersHearSuccessAndFailure() {
        final String login = unique("lsn");
        newUser(login, null, null);
        login(login, "wrong");
        login(login, PASSWORD);
        // contains rather than containsExactly, because the recorder bean and its list are shared
        // by every test in the context.
        assertThat(recorder.heard).contains("ng:" + login, "ok:" + login + ":true");
    }

    @Test
    public void principalServiceGivesUserOrDaemon() {
        // With no session the service answers id 0, not a user and no language.
        assertThat(rest.getForObject("/test/iam/principal", Map.class))
            .containsEntry("id", 0).containsEntry("user", false).containsEntry("language", "-");

        final String login = unique("psv");
        final long id = newUser(login, "zh", null);
        final HttpHeaders session = cookie(login(login, PASSWORD));
        // newUser stores timezone Europe/Paris and here language zh; Jackson reads small JSON
        // numbers as Integer, hence the int cast of the id.
        assertThat(rest.exchange("/test/iam/principal", HttpMethod.GET, with(session, null), Map.class)
            .getBody()).containsEntry("id", (int) id).containsEntry("user", true)
            .containsEntry("language", "zh").containsEntry("timezone", "Europe/Paris");
    }
}
