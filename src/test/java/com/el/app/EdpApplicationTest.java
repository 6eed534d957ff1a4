/*
 * Logs in as admin through the session helper and reads GET /sec/principal. It checks for a 200
 * answer whose JSON names the login admin and the single role ADMIN.
 */
package com.el.app;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class EdpApplicationTest extends EdpAppTests {

    @Test
    public void adminLogsInAndSeesPrincipal() {
        final ResponseEntity<String> principal = rest.exchange("/sec/principal", HttpMethod.GET,
            with(admin(), null), String.class);
        assertThat(principal.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The check matches the raw body text, so the JSON must be written without spaces around
        // the colon, and the roles array must hold ADMIN alone.
        assertThat(principal.getBody()).contains("\"login\":\"admin\"").contains("\"roles\":[\"ADMIN\"]");
    }
}
