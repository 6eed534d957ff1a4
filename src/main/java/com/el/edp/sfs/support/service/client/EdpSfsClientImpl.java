/*
 * Builds signed tokens that tie a list of storage locations to the current tenant and a grant
 * callback address, checks such tokens, and forwards incoming HTTP requests to the remote file
 * server. Every remote operation (commit, move, remove, pack) goes through callRemoteService,
 * which first builds a fresh token payload and then forwards the request to the server endpoint
 * plus that operation's path, with the payload as query parameters. The same signer both produces
 * and checks signatures, so checkTokenPayload accepts only token text whose signature this signer
 * reproduces exactly.
 */
package com.el.edp.sfs.support.service.client;

import com.el.edp.dam.support.EdpDamTidResolver;
import com.el.edp.sfs.api.java.EdpSfsClient;
import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.api.java.EdpSfsToken;
import com.el.edp.sfs.api.java.EdpSfsTokenPayload;
import com.el.edp.sfs.starter.EdpSfsProperties;
import com.el.edp.util.EdpIOUtil;
import com.el.edp.util.EdpWebResponse;
import com.el.edp.web.EdpWebClientProperties;
import com.el.edp.web.EdpWebSecuritySigner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.client.RestTemplate;

/**
 * SFS REST 客户端实现。
 */
@Slf4j
@RequiredArgsConstructor
public class EdpSfsClientImpl implements EdpSfsClient {

    private final EdpWebClientProperties webClientProperties;
    private final EdpDamTidResolver tidResolver;
    private final EdpSfsProperties sfsProperties;
    private final RestTemplate restTemplate;
    private final EdpWebSecuritySigner securitySigner;

    @Override
    public long getTenantId() {
        return this.tidResolver.getTenantId();
    }

    @Override
    public EdpSfsTokenPayload buildTokenPayload(String grantApi, List<EdpSfsLocation> locations) {
        // resolve is called on each location before the token is built, so whatever it sets from
        // the tenant id is serialized and covered by the signature.
        locations.forEach(l -> l.resolve(this.getTenantId()));
        // The grant API is made absolute by plain concatenation with no separator added: internal
        // endpoint "E" and grantApi "/g" give "E/g", so grantApi must bring its own leading slash.
        EdpSfsToken token = EdpSfsToken.of(webClientProperties.getInternalEndpoint() + grantApi, locations);
        String tokenInfo = EdpIOUtil.serializeForUrl(token);
        // The signature is computed over the exact serialized text, so any change to tokenInfo
        // after this point makes the payload fail checkTokenPayload.
        String tokenSign = this.securitySigner.signText(tokenInfo);

        return new EdpSfsTokenPayload(tokenInfo, tokenSign);
    }

    @Override
    public EdpSfsToken checkTokenPayload(EdpSfsTokenPayload tokenPayload) {
        String tokenInfo = tokenPayload.getTokenInfo();
        String tokenSign = tokenPayload.getTokenSign();
        // Verification re-signs the received text and compares the strings; a missing or altered
        // sign fails, and deserialization happens only after the check passes.
        if (!Objects.equals(this.securitySigner.signText(tokenInfo), tokenSign)) {
            throw new IllegalArgumentException("[EDP-SFS] SIGN check FAILED: " + this);
        }
        return EdpIOUtil.deserializeForUrl(tokenInfo, EdpSfsToken.class);
    }

    private EdpWebResponse callRemoteService(EdpSfsServerApis api,
                                             HttpServletRequest request,
                                             String grantApi,
                                             List<EdpSfsLocation> locations) {
        // A new token is built for every call, so it carries only the locations of this one
        // operation.
        EdpSfsTokenPayload tokenPayload = this.buildTokenPayload(grantApi, locations);
        return EdpIOUtil.forwardHttpRequest(
                this.restTemplate,
                request,
                this.sfsProperties.getServerEndpoint() + api.getUrl(),
                tokenPayload.toQueryParams());
    }

    @Override
    public EdpWebResponse commitTempDir(HttpServletRequest request,
                                        String grantApi,
                                        EdpSfsLocation locationTemp,
                                        EdpSfsLocation locationRepo) {
        // The list is built in a fixed order, the temporary location first and the repository
        // location second.
        return this.callRemoteService(
                EdpSfsServerApis.SFS_COMMIT,
                request,
                grantApi,
                Arrays.asList(locationTemp, locationRepo));
    }

    /**
     * Same two-location order as commit, from first then to.
     */
    @Override
    public EdpWebResponse changeRepoDir(HttpServletRequest request, String grantApi,
                                        EdpSfsLocation locationFrom,
                                        EdpSfsLocation locationTo) {
        return this.callRemoteService(
                EdpSfsServerApis.SFS_MOVE,
                request,
                grantApi,
                Arrays.asList(locationFrom, locationTo));
    }

    @Override
    public EdpWebResponse removeRepoDir(HttpServletRequest request, String grantApi,
                                        EdpSfsLocation location) {
        // The single location is wrapped in a one-element list, so it shares the token path used
        // by the multi-location operations.
        return this.callRemoteService(
                EdpSfsServerApis.SFS_REMOVE,
                request,
                grantApi,
                Collections.singletonList(location));
    }

    @Override
    public EdpWebResponse packRepoDirs(HttpServletRequest request, String grantApi,
                                       List<EdpSfsLocation> locations) {
        // The caller's list is passed through as given; an empty list still produces a signed
        // token, just one with no locations.
        return this.callRemoteService(
                EdpSfsServerApis.SFS_PACK,
                request,
                grantApi,
                locations);
    }

}
