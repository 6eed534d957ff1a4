/*
 * Exercises the administration endpoints under /eds/ops/iam with an admin session: user and role
 * creation, update, paging and filters, disabling through PATCH .../x and enabling through .../v,
 * assignment of roles, raabs and navs, and the CDS name and org lookups. Each test makes its own
 * records with unique codes through the base class helpers and scopes counts and pages by a name
 * filter, a fresh domain or those codes. Access checks for a plain user call session(login,
 * PASSWORD) anew after each assignment change, and each assignment PUT replaces the former set.
 */
package com.el.edp.iam;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Administration over /eds/ops/iam (users, roles, authorizations) and the IAM name/org sources of CDS.
 */
public class EdpIamOpsTest extends EdpIamTests {

    /**
     * GET that fails the test unless the result code is 200, then parses the body as JSON.
     */
    private JsonNode get(HttpHeaders headers, String url) {
        final ResponseEntity<String> r = call(HttpMethod.GET, url, headers, null);
        assertOk(r);
        return json(r);
    }

    /**
     * Collects one field from each element of a JSON array in order; unlike findValuesAsText it
     * does not search nested nodes, so children of org tree nodes are not picked up.
     */
    private static List<String> top(JsonNode rows, String field) {
        final List<String> values = new ArrayList<>();
        rows.forEach(row -> values.add(row.get(field).asText()));
        return values;
    }

    @Test
    public void users() {
        final HttpHeaders admin = admin();
        final String tag = unique("iamadm_u");
        // Unique suffixes keep these role codes apart from other tests and earlier runs.
        final String roleA = createRole(admin, unique("IAMADM_UA_"), "A"), roleB = createRole(admin, unique("IAMADM_UB_"), "B");
        final String mail = unique("m") + "@edp.test", phone = unique("p");
        // Full create including preferences; a successful create answers with the new id as plain
        // text.
        final ResponseEntity<String> created = call(HttpMethod.POST, "/eds/ops/iam/users", admin, map("login", tag + "_1",
            "name", "Both", "email", mail, "phone", phone, "password", PASSWORD,
            "language", "de", "timezone", "Europe/Berlin", "theme", "light"));
        assertOk(created);
        final long both = Long.parseLong(created.getBody());
        final long one = createUser(admin, tag + "_2", "One");
        // The first user holds both roles, the second only roleB.
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/users/" + both + "/roles", admin, new HashSet<>(Arrays.asList(roleA, roleB))));
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/users/" + one + "/roles", admin, Collections.singleton(roleB)));

        final JsonNode user = get(admin, "/eds/ops/iam/users/" + both);
        assertThat(user.get("language").asText()).isEqualTo("de");
        assertThat(user.get("timezone").asText()).isEqualTo("Europe/Berlin");
        assertThat(user.get("theme").asText()).isEqualTo("light");
        assertThat(user.get("roles").findValuesAsText("code")).containsOnly(roleA, roleB);

        final ResponseEntity<String> dup = call(HttpMethod.POST, "/eds/ops/iam/users", admin, map("login", tag + "_1",
            "email", mail, "password", "abc", "timezone", "UTC"));
        assertThat(code(dup)).isEqualTo("NG_VALIDATION");
        // One error per failing field path, and containsOnly shows no other field, such as
        // timezone, is flagged.
        assertThat(json(dup).findValuesAsText("path")).containsOnly("login", "email", "password");
        assertThat(dup.getBody()).contains("NG_KEY_EXISTS").contains("NG_POOR_PASSWORD");

        // any of the two roles: each user once, counted once; the second page holds the rest
        final String anyRole = "/eds/ops/iam/users?roleCodes=" + roleA + "," + roleB;
        // Both users match and the first matches through two roles; a total of 2 rather than 3
        // shows it is counted once, and offset 1 with limit 1 leaves one row.
        final JsonNode page2 = get(admin, anyRole + "&limit=1&offset=1");
        assertThat(page2.get("total").asLong()).isEqualTo(2);
        assertThat(page2.get("rows")).hasSize(1);
        assertThat(get(admin, anyRole + "&limit=10").get("rows").findValuesAsText("login"))
            .containsExactlyInAnyOrder(tag + "_1", tag + "_2");
        // allRoles requires every listed role, which only the first user holds.
        assertThat(get(admin, anyRole + "&allRoles=true&limit=10").findValuesAsText("login")).containsExactly(tag + "_1");
        // nameLike hits the login, the e-mail and the phone (each found in one column only)
        for (String like : Arrays.asList(tag + "_2", mail, phone)) {
            // Each value is unique to one user, so a total of 1 shows nameLike reaches that
            // column.
            assertThat(get(admin, "/eds/ops/iam/users?limit=10&nameLike=" + like).get("total").asLong()).isEqualTo(1);
        }

        // The update sends back the dataVersion read just before it.
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/users/" + one, admin, map("login", tag + "_2", "name", "One renamed",
            "timezone", "UTC", "dataVersion", get(admin, "/eds/ops/iam/users/" + one).get("dataVersion"))));
        assertThat(get(admin, "/eds/ops/iam/users/" + one).get("disabled").asBoolean()).isFalse();
        // PATCH .../x disables the user; the list filtered by disabled=true and the tag then holds
        // only this user, with its new name.
        assertOk(call(HttpMethod.PATCH, "/eds/ops/iam/users/" + one + "/x", admin, null));
        assertThat(get(admin, "/eds/ops/iam/users/" + one).get("disabled").asBoolean()).isTrue();
        final JsonNode blocked = get(admin, "/eds/ops/iam/users?limit=10&disabled=true&nameLike=" + tag);
        assertThat(blocked.get("total").asLong()).isEqualTo(1);
        assertThat(blocked.get("rows").get(0).get("name").asText()).isEqualTo("One renamed");
        // A disabled user's login is refused with NG_ACCOUNT; after PATCH .../v the login answers
        // 200.
        assertThat(code(login(tag + "_2", PASSWORD))).isEqualTo("NG_ACCOUNT");
        assertOk(call(HttpMethod.PATCH, "/eds/ops/iam/users/" + one + "/v", admin, null));
        assertThat(code(login(tag + "_2", PASSWORD))).isEqualTo("200");
    }

    @Test
    public void roles() {
        final HttpHeaders admin = admin();
        final String tag = unique("IAMADM_R");
        for (int i = 1; i <= 3; i++) {
            // Three roles sharing the tag, so nameLike on the tag counts exactly these.
            createRole(admin, tag + "_" + i, "Role " + i);
        }
        // Three rows with limit 2 and offset 2 leave one row on the second page, expected to be
        // _3.
        final JsonNode page2 = get(admin, "/eds/ops/iam/roles?limit=2&offset=2&nameLike=" + tag);
        assertThat(page2.get("total").asLong()).isEqualTo(3);
        assertThat(page2.get("rows").findValuesAsText("code")).containsExactly(tag + "_3");
        assertThat(code(call(HttpMethod.POST, "/eds/ops/iam/roles", admin, map("code", tag + "_1", "name", "X"))))
            .isEqualTo("NG_KEY_EXISTS");

        final String role = tag + "_1";
        // A raab in the edp domain with no permission rows, since no resource codes are passed.
        final String raab = createRaab("edp", false);
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/roles/" + role + "/raabs", admin, Collections.singleton(raab)));
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/roles/" + role + "/navs", admin, Collections.singleton("HOME")));
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/roles/" + role, admin, map("name", "Renamed", "remark", "r")));
        // Disabling before the read shows a disabled role is still returned with its name, raabs
        // and navs.
        assertOk(call(HttpMethod.PATCH, "/eds/ops/iam/roles/" + role + "/x", admin, null));
        JsonNode got = get(admin, "/eds/ops/iam/roles/" + role);
        assertThat(got.get("name").asText()).isEqualTo("Renamed");
        assertThat(got.get("disabled").asBoolean()).isTrue();
        assertThat(got.get("raabs").findValuesAsText("code")).containsExactly(raab);
        assertThat(got.get("navs").toString()).isEqualTo("[\"HOME\"]");
        assertOk(call(HttpMethod.PATCH, "/eds/ops/iam/roles/" + role + "/v", admin, null));
        assertThat(get(admin, "/eds/ops/iam/roles/" + role).get("disabled").asBoolean()).isFalse();

        final long user = createUser(admin, unique("iamadm_r_"), "Role user");
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/users/" + user + "/roles", admin, Collections.singleton(tag + "_2")));
        // A role still assigned to a user cannot be deleted; the built-in ADMIN and an unknown
        // code each get their own result code.
        assertThat(code(call(HttpMethod.DELETE, "/eds/ops/iam/roles/" + tag + "_2", admin, null))).isEqualTo("NG_DELETE_IN_USE");
        assertThat(code(call(HttpMethod.DELETE, "/eds/ops/iam/roles/ADMIN", admin, null))).isEqualTo("NG_DELETE_BUILT_IN");
        assertThat(code(call(HttpMethod.DELETE, "/eds/ops/iam/roles/" + tag + "_none", admin, null))).isEqualTo("NG_NOT_EXISTS");
        // _3 has no users, so it is deleted and a later GET reports NG_NOT_EXISTS.
        assertOk(call(HttpMethod.DELETE, "/eds/ops/iam/roles/" + tag + "_3", admin, null));
        assertThat(code(call(HttpMethod.GET, "/eds/ops/iam/roles/" + tag + "_3", admin, null))).isEqualTo("NG_NOT_EXISTS");
    }

    @Test
    public void authorizationsDecideAccessAtNextLogin() {
        final HttpHeaders admin = admin();
        final String dcode = unique("iamadm");
        // A fresh domain keeps the raab listing and paging counts to the three raabs made here.
        jdbc.update("insert into PS_EDP_DOMAIN (DCODE, DNAME) values (?, ?)", dcode, dcode);
        // ops grants EDS_OPS through enabled permission rows, off through disabled ones, and the
        // third raab grants nothing.
        final String ops = createRaab(dcode, false, "EDS_OPS"), off = createRaab(dcode, true, "EDS_OPS");
        createRaab(dcode, false);

        assertThat(get(admin, "/eds/ops/iam/domains").findValuesAsText("code")).contains(dcode);
        assertThat(get(admin, "/eds/ops/iam/domains/" + dcode + "/raabs")).hasSize(3);
        assertThat(get(admin, "/eds/ops/iam/raabs/" + ops + "/perms").findValuesAsText("resCode")).containsExactly("EDS_OPS");
        // The perms listing of off is empty, as its only permission row is disabled.
        assertThat(get(admin, "/eds/ops/iam/raabs/" + off + "/perms")).isEmpty();
        // Three raabs with limit 2 and offset 2: the total stays 3 and one row is left.
        final JsonNode page2 = get(admin, "/eds/ops/iam/raabs?limit=2&offset=2&dcode=" + dcode);
        assertThat(page2.get("total").asLong()).isEqualTo(3);
        assertThat(page2.get("rows")).hasSize(1);
        assertThat(get(admin, "/eds/ops/iam/raabs?limit=5&nameLike=" + ops).get("total").asLong()).isEqualTo(1);

        final String role = createRole(admin, unique("IAMADM_AZ_"), "Authz");
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/roles/" + role + "/raabs", admin, Collections.singleton(ops)));
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/roles/" + role + "/navs", admin, Collections.singleton("HOME")));
        assertThat(get(admin, "/eds/ops/iam/roles/" + role + "/raabs").findValuesAsText("code")).containsExactly(ops);
        final JsonNode navs = get(admin, "/eds/ops/iam/roles/" + role + "/navs");
        for (JsonNode nav : navs) {
            // Every nav is listed with a checked flag that is true only for HOME, the one
            // assigned.
            assertThat(nav.get("checked").asBoolean()).isEqualTo("HOME".equals(nav.get("code").asText()));
        }

        final String login = unique("iamadm_az_");
        final long user = createUser(admin, login, "Authz user");
        final String domains = "/eds/ops/iam/domains";
        // Without roles the new user is refused the domain listing with 403.
        assertThat(code(call(HttpMethod.GET, domains, session(login, PASSWORD), null))).isEqualTo("403");

        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/users/" + user + "/roles", admin, Collections.singleton(role)));
        assertThat(get(admin, "/eds/ops/iam/users/" + user + "/roles").findValuesAsText("code")).containsExactly(role);
        // Once the role brings ops and its EDS_OPS permission, a new session of the user reaches
        // the listing.
        assertOk(call(HttpMethod.GET, domains, session(login, PASSWORD), null));

        // disabled permission rows grant nothing, whether reached through a role or directly
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/roles/" + role + "/raabs", admin, Collections.singleton(off)));
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/users/" + user + "/raabs", admin, Collections.singleton(off)));
        assertThat(get(admin, "/eds/ops/iam/users/" + user + "/raabs").findValuesAsText("code")).containsExactly(off);
        // Role and user now lead only to off, so access is refused again.
        assertThat(code(call(HttpMethod.GET, domains, session(login, PASSWORD), null))).isEqualTo("403");

        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/users/" + user + "/raabs", admin, Collections.singleton(ops)));
        // A direct grant of ops restores access while the role still holds only off.
        assertOk(call(HttpMethod.GET, domains, session(login, PASSWORD), null));
    }

    @Test
    public void failedReplacementKeepsFormerAssignments() {
        final HttpHeaders admin = admin();
        final String role = createRole(admin, unique("IAMADM_TX_"), "Tx"), raab = createRaab("edp", false);
        final long user = createUser(admin, unique("iamadm_tx_"), "Tx user");
        final String navs = "/eds/ops/iam/roles/" + role + "/navs", roles = "/eds/ops/iam/users/" + user + "/roles",
            raabs = "/eds/ops/iam/users/" + user + "/raabs";
        // Known assignments are set first, to compare against after the failed replacements.
        assertOk(call(HttpMethod.PUT, navs, admin, Collections.singleton("HOME")));
        assertOk(call(HttpMethod.PUT, roles, admin, Collections.singleton(role)));
        assertOk(call(HttpMethod.PUT, raabs, admin, Collections.singleton(raab)));
        // a null code fails its insert after the clear; the whole replacement is undone
        for (String url : Arrays.asList(navs, roles, raabs)) {
            // Collections.singleton(null) is sent as [null]; any code other than 200 counts as the
            // failure.
            assertThat(code(call(HttpMethod.PUT, url, admin, Collections.singleton(null)))).isNotEqualTo("200");
        }
        // Navs, roles and raabs are unchanged, so each failed replacement left the former rows in
        // place.
        assertThat(get(admin, "/eds/ops/iam/roles/" + role).get("navs").toString()).isEqualTo("[\"HOME\"]");
        assertThat(get(admin, roles).findValuesAsText("code")).containsExactly(role);
        assertThat(get(admin, raabs).findValuesAsText("code")).containsExactly(raab);
    }

    @Test
    public void namesAndOrgsForCds() {
        final HttpHeaders admin = admin();
        final String role = createRole(admin, unique("IAMADM_CDS_"), "Cds role");
        final String login = unique("iamadm_cds_");
        final long user = createUser(admin, login, "Cds user");
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/users/" + user + "/roles", admin, Collections.singleton(role)));

        // The CDS name lookup answers with the bare name as body: a role by its code, a user by
        // its numeric id.
        assertThat(call(HttpMethod.GET, "/eds/api/cds/cns/edp.iam.role/word/" + role, admin, null).getBody()).isEqualTo("Cds role");
        final String userName = "/eds/api/cds/cns/edp.iam.user/word/" + user;
        assertThat(call(HttpMethod.GET, userName, admin, null).getBody()).isEqualTo("Cds user");
        assertOk(call(HttpMethod.PUT, "/eds/ops/iam/users/" + user, admin, map("login", login, "name", "Cds renamed", "timezone", "UTC", "dataVersion", get(admin, "/eds/ops/iam/users/" + user).get("dataVersion"))));
        // The renamed user is looked up again by the same id and shows the new name.
        assertThat(call(HttpMethod.GET, userName, admin, null).getBody()).isEqualTo("Cds renamed");

        // Role org nodes include the new role at the top; asking with that role's code lists its
        // users by id.
        assertThat(get(admin, "/eds/api/cds/orgs/edp.iam.role/nodes").findValuesAsText("code")).contains(role);
        assertThat(top(get(admin, "/eds/api/cds/orgs/edp.iam.role/nodes?code=" + role), "code"))
            .containsExactly(String.valueOf(user));
        // The user org takes a node type: iam:role lists roles, and iam:user with a role code
        // lists that role's users by name.
        assertThat(get(admin, "/eds/api/cds/orgs/edp.iam.user/nodes?type=iam:role").findValuesAsText("code")).contains(role);
        final JsonNode users = get(admin, "/eds/api/cds/orgs/edp.iam.user/nodes?type=iam:user&code=" + role);
        assertThat(top(users, "name")).containsExactly("Cds renamed");
    }
}
