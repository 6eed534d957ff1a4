/*
 * Maps the SFS client endpoints under /eds/app onto the inherited sfs operations by turning the
 * repo, cls and key request parameters into EdpSfsLocation values. The location helper picks the
 * session's temporary location when no key is given and the keyed location otherwise, then nests a
 * tenant when one is given. Only the token endpoint accepts a tenant. Commit always starts from
 * the session location and passes the key on its own, and move builds both ends from the same repo
 * and cls.
 */
package com.el.app;

import com.el.edp.sfs.api.java.EdpSfsClientApi;
import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.api.java.EdpSfsTokenPayload;
import com.el.edp.util.EdpWebResponse;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The SFS client side of the application: the grant callback (GET /eds/app/sfs/grant) and the SFS operations on
 * the location of repo/cls/key (without key: the session's temp location; several keys for a pack).
 */
@RestController
@RequestMapping(EdpAppSfsClientApi.API_ROOT)
public class EdpAppSfsClientApi extends EdpSfsClientApi {

    /**
     * Also returned by getApiRoot, so the root the base class is told matches the class-level
     * mapping.
     */
    static final String API_ROOT = "/eds/app";

    @Override
    protected String getApiRoot() {
        return API_ROOT;
    }

    /**
     * With key null the location hangs off the HTTP session, so it differs per session; with key
     * "a.pdf" it is repo, then cls and "a.pdf". A tenantId of 7 resolves either one a step further
     * under 7, and null leaves it as built.
     */
    private static EdpSfsLocation location(HttpServletRequest request, String repo, String cls, String key, Long tenantId) {
        final EdpSfsLocation location = key == null
            ? EdpSfsLocation.of(request.getSession(), repo, cls)
            : EdpSfsLocation.of(repo).resolve(cls, key);
        return tenantId == null ? location : location.resolve(tenantId);
    }

    @GetMapping("/sfs/token")
    public EdpSfsTokenPayload token(HttpServletRequest request, @RequestParam String repo, @RequestParam String cls,
                                    @RequestParam(required = false) String key, @RequestParam(required = false) Long tenantId) {
        return sfsTokenOf(location(request, repo, cls, key, tenantId));
    }

    @PostMapping("/sfs/commit")
    public EdpWebResponse commit(HttpServletRequest request, @RequestParam String repo, @RequestParam String cls,
                                 @RequestParam String key) {
        // Key is passed as null here so the source is the session location; the key goes to
        // sfsCommit as its own argument.
        return sfsCommit(request, location(request, repo, cls, null, null), key);
    }

    @PostMapping("/sfs/move")
    public EdpWebResponse move(HttpServletRequest request, @RequestParam String repo, @RequestParam String cls,
                               @RequestParam String key, @RequestParam String toKey) {
        return sfsMove(request, location(request, repo, cls, key, null), location(request, repo, cls, toKey, null));
    }

    @PostMapping("/sfs/remove")
    public EdpWebResponse remove(HttpServletRequest request, @RequestParam String repo, @RequestParam String cls,
                                 @RequestParam String key) {
        return sfsRemove(request, location(request, repo, cls, key, null));
    }

    @PostMapping("/sfs/pack")
    public EdpWebResponse pack(HttpServletRequest request, @RequestParam String repo, @RequestParam String cls,
                               @RequestParam List<String> key) {
        // Each repeated key parameter becomes its own keyed location, in request order.
        return sfsPack(request, key.stream().map(k -> location(request, repo, cls, k, null)).collect(Collectors.toList()));
    }
}
