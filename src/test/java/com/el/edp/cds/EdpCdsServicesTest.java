/*
 * Calls the CDS Java services directly as injected beans of the booted application, without HTTP.
 * It covers number generation from a definition row inserted by the test, and name resolution both
 * by source and through annotated fields. It also covers UDC item lookup, resolving an org crowd
 * to user ids, and the principal seen outside a request.
 */
package com.el.edp.cds;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.el.app.EdpAppTests;
import com.el.edp.cds.api.java.EdpName;
import com.el.edp.cds.api.java.EdpNameService;
import com.el.edp.cds.api.java.EdpNgsService;
import com.el.edp.cds.api.java.EdpOrgService;
import com.el.edp.cds.api.java.EdpUdcService;
import com.el.edp.cds.support.org.EdpOrgCrowd;
import com.el.edp.iam.api.java.EdpIamPrincipalService;
import com.el.edp.iam.support.shiro.EdpIamUserPrincipal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The CDS Java services through the beans of the booted application.
 */
public class EdpCdsServicesTest extends EdpAppTests {

    @Autowired
    private EdpNgsService ngsService;
    @Autowired
    private EdpNameService nameService;
    @Autowired
    private EdpUdcService udcService;
    @Autowired
    private EdpOrgService orgService;
    @Autowired
    private EdpIamPrincipalService principalService;

    @Test
    public void numbersRunFromTheMinimumPerInputAndStopAtTheMaximum() {
        final String code = "cds:t" + System.nanoTime();
        // The format T-%s-%03d takes the input for %s and the counter for %03d. With a minimum of
        // 5 and a maximum of 7, input a first yields T-a-005.
        jdbc.update("insert into PS_CDS_NGS_DEF (CODE, NAME, SEQ_FMT, CNT_MIN, CNT_MAX) values (?, 'test', 'T-%s-%03d', 5, 7)", code);

        // Each input keeps its own counter. Input a runs 005, 006, 007 and then throws
        // IllegalStateException past the maximum, while 42 still starts at 005. A code with no
        // definition row throws IllegalArgumentException.
        assertThat(ngsService.nextSeq(code, "a")).isEqualTo("T-a-005");
        assertThat(ngsService.nextSeqs(code, 2, "a")).containsExactly("T-a-006", "T-a-007");
        assertThat(ngsService.nextSeq(code, 42)).isEqualTo("T-42-005");
        assertThatThrownBy(() -> ngsService.nextSeq(code, "a")).isInstanceOf(IllegalStateException.class);
        assertThat(ngsService.nextSeqs(code, 2, 42)).containsExactly("T-42-006", "T-42-007");
        assertThatThrownBy(() -> ngsService.nextSeq(code + "x", "a")).isInstanceOf(IllegalArgumentException.class);
    }

    /**
     * Each EdpName field is filled from the named source, using the value of the field named in
     * code. roleNames gets the names of the roles list, joined with the nameJoiner |.
     */
    @Data
    public static class Owned {
        private Long ownerId;
        @EdpName(source = "edp.iam.user", code = "ownerId")
        private String ownerName;
        private List<String> roles;
        @EdpName(source = "edp.iam.role", code = "roles", nameJoiner = "|")
        private String roleNames;
    }

    @Test
    public void namesResolveForIdsAndAnnotatedFields() {
        // The duplicate ADMIN collapses into one key. An unknown code maps to itself.
        assertThat(nameService.resolveNames("edp.iam.role", Arrays.asList("ADMIN", "ADMIN", "nope")))
            .containsOnlyKeys("ADMIN", "nope").containsEntry("ADMIN", "Administrator").containsEntry("nope", "nope");

        final Owned owned = new Owned();
        owned.setOwnerId(1L);
        owned.setRoles(Arrays.asList("ADMIN", "nope"));
        // Resolving an object returns the same instance, filled in place. Owner id 1 and role
        // ADMIN both resolve to Administrator.
        assertThat(nameService.resolveNames(owned)).isSameAs(owned);
        assertThat(owned.getOwnerName()).isEqualTo("Administrator");
        assertThat(owned.getRoleNames()).isEqualTo("Administrator|nope");
    }

    @Test
    public void namesOfASourceKeepACodeThatHasNoName() {
        // A null code stays in the map with a null name, beside the resolved M.
        assertThat(nameService.resolveNames("edp.udc.edp:gender", Arrays.asList("M", null)))
            .containsEntry("M", "Male").containsEntry(null, null).hasSize(2);
    }

    @Test
    public void udcItemAndOrgUsersResolve() {
        // With no request bound to the thread, the principal is the daemon principal.
        assertThat(principalService.getPrincipal()).isSameAs(EdpIamUserPrincipal.DAEMON_PRINCIPAL); // outside a request
        assertThat(udcService.getItem("edp:gender", "M").map(i -> i.getName()).orElse(null)).isEqualTo("Male");
        assertThat(udcService.getItem("edp:iso:langs", "de").map(i -> i.getName()).orElse(null)).isEqualTo("German");
        // An unknown item code gives an empty Optional, not an exception.
        assertThat(udcService.getItem("edp:iso:langs", "zz-none").isPresent()).isFalse();
        assertThat(orgService.resolveUsers(EdpOrgCrowd.of("edp.iam.role", Collections.singleton("ADMIN")))).contains(1L);
    }
}
