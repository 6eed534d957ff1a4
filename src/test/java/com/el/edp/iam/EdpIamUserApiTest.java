/*
 * Drives the IAM self-service endpoints as a newly provisioned user. An admin session creates a
 * user, a role with API access and one navigation, and then a session for that user reads
 * navigations, edits its profile and changes its password. Profile updates carry the DATA_VERSION
 * last read, so each PATCH that should succeed re-reads the profile first, while a PATCH that
 * reuses an old read is expected to get NG_UPDATE. The password test orders its calls so that the
 * refused changes leave PASSWORD valid for the one change that succeeds.
 */
package com.el.edp.iam;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Collections;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Self-service over /eds/api/iam: navigations, profile with its DATA_VERSION lock, password change.
 */
public class EdpIamUserApiTest extends EdpIamTests {

    /** A fresh user whose role grants /eds/api/** and one navigation; returns its login. */
    private String apiUser(HttpHeaders admin, String nav) {
        final String login = unique("iamadm_self_");
        final long id = createUser(admin, login, "Self " + login);
        final String role = createRole(admin, unique("IAMADM_SELF_"), "Self role");
        // The role gets its API grant and its navigation before it is assigned at the end, so the
        // session opened after apiUser returns sees both.
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/roles/" + role + "/raabs", admin,
            Collections.singleton(createRaab("edp", false, "EDS_API"))));
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/roles/" + role + "/navs", admin, Collections.singleton(nav)));
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/users/" + id + "/roles", admin, Collections.singleton(role)));
        return login;
    }

    private ResponseEntity<String> patchInfo(HttpHeaders user, JsonNode info, String name, JsonNode email) {
        // The lock value is the dataVersion of the given snapshot, not the stored one. Login also
        // comes from the snapshot, name and email come from the caller, and every other field is
        // fixed, which lets the follow-up GET check timezone and theme.
        return call(HttpMethod.PATCH, "/eds/api/iam/info", user, map("dataVersion", info.get("dataVersion").asInt(),
            "login", info.get("login"), "email", email, "name", name, "title", "Dr",
            "phone", "555", "language", "en", "timezone", "Europe/Paris", "theme", "dark"));
    }

    @Test
    public void navsAndProfileWithVersionLock() {
        final HttpHeaders admin = admin();
        final String nav = unique("IAMADM_NAV_");
        // The navigation row is a menu entry whose code, transaction code and name all take the
        // same unique value, so the nav list can be matched against exactly this code.
        jdbc.update("insert into PS_IAM_NAV (CODE, TCODE, NAME, IS_MENU) values (?, ?, ?, 1)", nav, nav, nav);
        final String login = apiUser(admin, nav);
        final HttpHeaders user = session(login, PASSWORD);

        final JsonNode navs = json(call(HttpMethod.GET, "/eds/api/iam/navs", user, null));
        // findValuesAsText collects every "code" field anywhere in the tree, so containsExactly
        // also proves the user sees no other navigation.
        assertThat(navs.findValuesAsText("code")).containsExactly(nav);

        final JsonNode info = json(call(HttpMethod.GET, "/eds/api/iam/info", user, null));
        assertThat(info.get("login").asText()).isEqualTo(login);
        assertOk(patchInfo(user, info, "Renamed", info.get("email")));

        final JsonNode now = json(call(HttpMethod.GET, "/eds/api/iam/info", user, null));
        assertThat(now.get("name").asText()).isEqualTo("Renamed");
        assertThat(now.get("timezone").asText()).isEqualTo("Europe/Paris");
        assertThat(now.get("theme").asText()).isEqualTo("dark");
        // A successful update raises the version by one; for example, a read version of 3 is now
        // stored as 4.
        assertThat(now.get("dataVersion").asInt()).isEqualTo(info.get("dataVersion").asInt() + 1);

        // Reusing the first snapshot sends the old version (3 in the example) against the stored
        // 4, so the lock refuses the update.
        assertThat(code(patchInfo(user, info, "Stale", info.get("email")))).isEqualTo("NG_UPDATE");
        // The current snapshot passes the lock, so this failure comes only from the email, which
        // the admin account already holds; the error is reported per field.
        final ResponseEntity<String> taken = patchInfo(user, now, "Taken", TextNode.valueOf("admin@example.com"));
        assertThat(code(taken)).isEqualTo("NG_VALIDATION");
        assertThat(taken.getBody()).contains("\"email\"").contains("NG_KEY_EXISTS");
    }

    /** PATCH /pwd with both passwords in the form body. */
    private ResponseEntity<String> patchPwd(HttpHeaders user, String oldPwd, String newPwd) {
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("oldPwd", oldPwd);
        form.add("newPwd", newPwd);
        return call(HttpMethod.PATCH, "/eds/api/iam/pwd", user, form);
    }

    @Test
    public void passwordChange() {
        final HttpHeaders admin = admin();
        final String login = apiUser(admin, "HOME");
        final HttpHeaders user = session(login, PASSWORD);
        final String newPwd = "Changed_2024y";

        // Both refusals come before the real change and must leave PASSWORD in force, because the
        // successful change below still authenticates with it.
        assertThat(code(patchPwd(user, "wrong", newPwd))).isEqualTo("NG_OLD_PASSWORD");
        assertThat(code(patchPwd(user, PASSWORD, "abc"))).isEqualTo("NG_POOR_PASSWORD");
        // passwords in the URL would stay in access logs: refused, nothing changes
        assertThat(code(call(HttpMethod.PATCH, "/eds/api/iam/pwd?oldPwd=" + PASSWORD + "&newPwd=" + newPwd, user, null)))
            .isEqualTo("400");
        // the profile is read (and cached) before the change, which bumps DATA_VERSION
        json(call(HttpMethod.GET, "/eds/api/iam/info", user, null));
        assertOk(patchPwd(user, PASSWORD, newPwd));

        // Reading again picks up the version raised by the password change; a PATCH carrying the
        // version read before that change would be refused as stale.
        final JsonNode info = json(call(HttpMethod.GET, "/eds/api/iam/info", user, null));
        assertOk(patchInfo(user, info, "After pwd", info.get("email")));

        // After the change, the old password is refused and the new one logs in.
        assertThat(code(login(login, PASSWORD))).isEqualTo("NG_ACCOUNT");
        assertThat(code(login(login, newPwd))).isEqualTo("200");
    }
}
