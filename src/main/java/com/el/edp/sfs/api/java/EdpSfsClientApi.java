/*
 * Abstract base for web controllers that use the storage file service. Subclasses call the
 * protected sfs helpers, which log and then delegate to the injected EdpSfsClient, always passing
 * this controller's full grant address. The same controller serves that address through sfsGrant,
 * which reports whether a token's locations belong to the client's tenant.
 */
package com.el.edp.sfs.api.java;

import com.el.edp.util.EdpWebResponse;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;

@Slf4j
public abstract class EdpSfsClientApi {

    /**
     * Used both as sfsGrant's mapping and as the suffix of the address handed to the client; for
     * example, root "/api/doc" gives "/api/doc/sfs/grant".
     */
    private static final String GRANT_API = "/sfs/grant";

    protected abstract String getApiRoot();

    @Autowired
    private EdpSfsClient sfsClient;

    private String toClientGrantApi() {
        return getApiRoot() + GRANT_API;
    }

    @GetMapping(GRANT_API)
    @SuppressWarnings("unused")
    public ResponseEntity sfsGrant(EdpSfsTokenPayload tokenPayload) {
        EdpSfsToken token = sfsClient.checkTokenPayload(tokenPayload);

        log.trace("[EDP-SFS] ACCESS locations: {}", token.getLocations());
        // Returns 200 only if every location passes sfsAllowed, and also for an empty location
        // list; any mismatch returns 400.
        return token.getLocations().stream().allMatch(this::sfsAllowed)
            ? ResponseEntity.ok().build()
            : ResponseEntity.badRequest().build();
    }

    protected final EdpSfsTokenPayload sfsTokenOf(List<EdpSfsLocation> locations) {
        return sfsClient.buildTokenPayload(toClientGrantApi(), locations);
    }

    protected final EdpSfsTokenPayload sfsTokenOf(EdpSfsLocation location) {
        return sfsTokenOf(Collections.singletonList(location));
    }

    /**
     * Subclasses may override this; a location with no tenant id never matches, because
     * Long.equals(null) is false.
     */
    protected boolean sfsAllowed(EdpSfsLocation location) {
        return Long.valueOf(sfsClient.getTenantId()).equals(location.getTenantId());
    }

    protected final EdpWebResponse sfsCommit(
        HttpServletRequest request,
        EdpSfsLocation locationTemp,
        String dataKey
    ) {
        // of(repoCode) leaves clsPath and dataKey null, so resolve fills both. A temp location
        // (docs, a/b, session key) becomes the repository location (docs, a/b, dataKey), which is
        // not temporary and has no tenant id.
        EdpSfsLocation locationRepo = EdpSfsLocation
            .of(locationTemp.getRepoCode())
            .resolve(locationTemp.getClsPath(), dataKey);

        log.trace("[EDP-SFS] COMMIT location: {} -> {}", locationTemp, locationRepo);
        return sfsClient.commitTempDir(request, toClientGrantApi(), locationTemp, locationRepo);
    }

    protected final EdpWebResponse sfsMove(
        HttpServletRequest request,
        EdpSfsLocation locationFrom,
        EdpSfsLocation locationTo
    ) {
        log.trace("[EDP-SFS] MOVE location: {} -> {}", locationFrom, locationTo);
        return sfsClient.changeRepoDir(request, toClientGrantApi(), locationFrom, locationTo);
    }

    protected final EdpWebResponse sfsRemove(
        HttpServletRequest request,
        EdpSfsLocation location
    ) {
        log.trace("[EDP-SFS] REMOVE location: {}", location);
        return sfsClient.removeRepoDir(request, toClientGrantApi(), location);
    }

    protected final EdpWebResponse sfsPack(
        HttpServletRequest request,
        List<EdpSfsLocation> locations
    ) {
        log.trace("[EDP-SFS] PACK locations: {}", locations);
        return sfsClient.packRepoDirs(request, toClientGrantApi(), locations);
    }

}
