/*
 * Tenant-scoped client for a storage file service. It builds and checks token payloads for lists
 * of locations and runs directory operations: commit a temp dir to the repository, move, remove
 * and pack. Each operation gets the request and a grant API address.
 */
package com.el.edp.sfs.api.java;

import com.el.edp.util.EdpWebResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface EdpSfsClient {

    long getTenantId();

    EdpSfsTokenPayload buildTokenPayload(String grantApi, List<EdpSfsLocation> locations);

    /**
     * The grant endpoint calls this and answers according to the returned token's locations.
     */
    EdpSfsToken checkTokenPayload(EdpSfsTokenPayload tokenPayload);

    EdpWebResponse commitTempDir(
        @SuppressWarnings("unused") HttpServletRequest request,
        String grantApi,
        EdpSfsLocation locationTemp,
        EdpSfsLocation locationRepo);

    EdpWebResponse changeRepoDir(
        HttpServletRequest request,
        String grantApi,
        EdpSfsLocation locationFrom,
        EdpSfsLocation locationTo);

    EdpWebResponse removeRepoDir(
        @SuppressWarnings("unused") HttpServletRequest request,
        String grantApi,
        EdpSfsLocation location);

    EdpWebResponse packRepoDirs(
        HttpServletRequest request,
        String grantApi,
        List<EdpSfsLocation> locations);

}
