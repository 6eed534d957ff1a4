/*
 * Exercises the CDS read endpoints under /eds/api/cds and the UDC admin endpoints under
 * /eds/ops/cds over HTTP. Each request runs as the admin or as a user made for the test, and
 * bodies are checked as raw JSON text or as maps and lists. One test inserts a user whose language
 * is zh and reads UDC texts through that user's session. Another changes the gender UDC through
 * the admin API and checks that the read API follows. Its finally block puts back the name and
 * values it read first, so other tests still see the seeded gender data.
 */
package com.el.edp.cds;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.groups.Tuple.tuple;

import com.el.app.EdpAppTests;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * /eds/api/cds (read) and /eds/ops/cds (UDC admin) as the admin, and UDC texts in the user's language.
 */
public class EdpCdsApiTest extends EdpAppTests {

    private static final String GENDER = "edp:gender";


    /**
     * Fails with the URL as the description unless the status is 200. It then returns the body
     * converted to the given type, so callers pass String for raw JSON and Map or List for
     * structured checks.
     */
    private <T> T get(HttpHeaders headers, String url, Class<T> type) {
        final ResponseEntity<T> res = rest.exchange(url, HttpMethod.GET, with(headers, null), type);
        assertThat(res.getStatusCode()).as(url).isEqualTo(HttpStatus.OK);
        return res.getBody();
    }

    @Test
    public void readApiAnswersNamesUdcsOrgsTimezonesAndNumberDefs() {
        final HttpHeaders admin = admin();
        assertThat(get(admin, "/eds/api/cds/timezones", String.class)).contains("Asia/Shanghai");
        assertThat(get(admin, "/eds/api/cds/ngs/defs", String.class))
            .contains("\"code\":\"edp:inv\"", "\"seqFmt\":\"INV-%s-%06d\"", "\"cntMax\":999999");

        assertThat(get(admin, "/eds/api/cds/cns", String.class)).contains("edp.iam.user", "edp.udc.edp:gender");
        assertThat(get(admin, "/eds/api/cds/cns/edp.iam.role", String.class))
            .isEqualTo("{\"sourceName\":\"edp.iam.role\"}");
        // A known code yields its name. An unknown code, or a code of an unknown source, comes
        // back as itself, even when it holds dots such as 1.5 or a.b.
        assertThat(get(admin, "/eds/api/cds/cns/edp.iam.role/word/ADMIN", String.class)).isEqualTo("Administrator");
        assertThat(get(admin, "/eds/api/cds/cns/edp.iam.role/word/1.5", String.class)).isEqualTo("1.5");
        assertThat(get(admin, "/eds/api/cds/cns/no.such/word/a.b", String.class)).isEqualTo("a.b");

        assertThat(get(admin, "/eds/api/cds/udcs", String.class)).contains(GENDER, "edp:iso:langs");
        assertThat(get(admin, "/eds/api/cds/udcs/" + GENDER, String.class))
            .isEqualTo("{\"dcode\":\"edp\",\"sourceName\":\"edp:gender\"}");
        assertThat(get(admin, "/eds/api/cds/languages", String.class))
            .contains("\"udcVal\":\"en\"", "\"udcTxt\":\"English\"");

        assertThat(get(admin, "/eds/api/cds/orgs", String.class)).contains("edp.iam.user", "edp.iam.role");
        assertThat(get(admin, "/eds/api/cds/orgs/edp.iam.user", String.class))
            .contains("\"treeNodeType\":\"iam:role\"", "\"listNodeType\":\"iam:user\"");
        assertThat(get(admin, "/eds/api/cds/orgs/edp.iam.role/nodes", String.class))
            .contains("\"type\":\"iam:role\"", "\"code\":\"ADMIN\"");
        // The type parameter asks the user org for its role nodes. Adding code=ADMIN to the role
        // org lists the users under ADMIN, each with pcode ADMIN.
        assertThat(get(admin, "/eds/api/cds/orgs/edp.iam.user/nodes?type=iam:role", String.class))
            .contains("\"type\":\"iam:role\"", "\"code\":\"ADMIN\"");
        assertThat(get(admin, "/eds/api/cds/orgs/edp.iam.role/nodes?code=ADMIN&type=iam:role", String.class))
            .contains("\"type\":\"iam:user\"", "\"pcode\":\"ADMIN\"", "\"login\":\"admin\"");
    }

    @Test
    public void udcTextsComeInTheUsersLanguageInOrder() {
        // The nanoTime suffix gives each run a login no earlier run used.
        final String login = "cds" + System.nanoTime();
        // PASSWORD and SALT are copied from user 1, so the new user logs in with the same password
        // the session call gives. A second insert grants it the ADMIN role.
        jdbc.update("insert into PS_IAM_USER (LOGIN, NAME, LANGUAGE, PASSWORD, SALT)"
            + " select ?, 'CDS zh', 'zh', PASSWORD, SALT from PS_IAM_USER where ID = 1", login);
        jdbc.update("insert into PS_IAM_USER_ROLE (USER_ID, ROLE_CODE)"
            + " select ID, 'ADMIN' from PS_IAM_USER where LOGIN = ?", login);

        final String vals = get(session(login, "admin123"), "/eds/api/cds/udcs/" + GENDER + "/vals", String.class);
        // The texts come in the user's language, zh, and udcSeq puts M first and F second.
        assertThat(vals).contains("\"udcVal\":\"M\",\"udcTxt\":\"男\",\"udcSeq\":1",
            "\"udcVal\":\"F\",\"udcTxt\":\"女\",\"udcSeq\":2");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void opsRenamesAndReplacesValuesAndTheReadApiFollows() {
        final HttpHeaders admin = admin();
        // This snapshot is taken before any change; the finally block rebuilds the values from it.
        final List<Map<String, Object>> before = get(admin, "/eds/ops/cds/udcs/" + GENDER + "/vals", List.class);
        final String read = "/eds/api/cds/udcs/" + GENDER + "/vals";
        get(admin, read, String.class); // fills the cache
        try {
            // nameLike gend must match exactly one definition, the gender one.
            final Map<String, Object> page = get(admin, "/eds/ops/cds/udcs?nameLike=gend&limit=10&offset=0", Map.class);
            assertThat(page.get("total")).isEqualTo(1);
            assertThat((List<Map<String, Object>>) page.get("rows")).extracting("defId").containsExactly(GENDER);

            assertThat(rest.exchange("/eds/ops/cds/udcs/" + GENDER, HttpMethod.PATCH,
                with(admin, Collections.singletonMap("name", "Sex")), String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
            assertThat(get(admin, "/eds/ops/cds/udcs?nameLike=sex", String.class)).contains("\"defName\":\"Sex\"");

            // The PUT replaces the whole value list. Body order sets udcSeq, so X, F, M get 1, 2,
            // 3, as the next assert checks.
            assertThat(rest.exchange("/eds/ops/cds/udcs/" + GENDER + "/vals", HttpMethod.PUT,
                with(admin, Arrays.asList(val("X", "Other"), val("F", "Female"), val("M", "Male"))), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.OK);
            assertThat(get(admin, "/eds/ops/cds/udcs/" + GENDER + "/vals", List.class))
                .extracting("udcVal", "udcSeq").containsExactly(tuple("X", 1), tuple("F", 2), tuple("M", 3));
            // Although the earlier GET filled the cache, the read API must already return the new
            // order.
            assertThat(get(admin, read, List.class)).extracting("udcVal").containsExactly("X", "F", "M");
        } finally {
            // Restores the name Gender and the saved values whatever the asserts above did; these
            // calls are not asserted.
            rest.exchange("/eds/ops/cds/udcs/" + GENDER, HttpMethod.PATCH,
                with(admin, Collections.singletonMap("name", "Gender")), String.class);
            // Only udcVal and udcTxt are sent; the sequence comes again from list order, which is
            // the order read before the change.
            final Object[] restore = before.stream().map(v -> val((String) v.get("udcVal"), (String) v.get("udcTxt"))).toArray();
            rest.exchange("/eds/ops/cds/udcs/" + GENDER + "/vals", HttpMethod.PUT, with(admin, restore), String.class);
        }
    }

    @Test
    public void opsRejectsValuesWithAnEmptyKeyOrText() {
        final HttpHeaders admin = admin();
        // unique gives a definition id that no other test touches, so its value list starts empty.
        final String vals = "/eds/ops/cds/udcs/" + unique("cds:v") + "/vals";
        // Neither value has both a key and a text. The later GET returning [] shows the rejected
        // PUT stored nothing, not even part of the list.
        assertThat(rest.exchange(vals, HttpMethod.PUT, with(admin, Arrays.asList(val("X", ""), val("", "None"))),
            String.class).getStatusCode()).isNotEqualTo(HttpStatus.OK);
        assertThat(get(admin, vals, String.class)).isEqualTo("[]");
    }

    /**
     * LinkedHashMap keeps udcVal before udcTxt in the JSON body.
     */
    private static Map<String, String> val(String code, String text) {
        final Map<String, String> val = new LinkedHashMap<>();
        val.put("udcVal", code);
        val.put("udcTxt", text);
        return val;
    }
}
