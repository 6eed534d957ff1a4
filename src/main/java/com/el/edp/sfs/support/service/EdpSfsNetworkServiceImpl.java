/*
 * Grants access to a token's locations by asking a remote grant URL first. parseLocations converts
 * the payload to a token and rejects a token without locations. It then merges the incoming
 * request's parameters with the token's query parameters and sends a GET to the token's grant URL
 * through the shared RestTemplate. The token's own locations are returned only when the reply is
 * HTTP 200; any other status raises EdpOpException with NG_GRANT.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.api.java.EdpSfsToken;
import com.el.edp.sfs.api.java.EdpSfsTokenPayload;
import com.el.edp.sfs.api.rest.EdpSfsOp;
import com.el.edp.util.EdpIOUtil;
import com.el.edp.util.EdpOpException;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Slf4j
@AllArgsConstructor
public class EdpSfsNetworkServiceImpl implements EdpSfsNetworkService {

  private final RestTemplate restTemplate;

  @Override
  public List<EdpSfsLocation> parseLocations(HttpServletRequest request,
      EdpSfsTokenPayload tokenPayload) {
    EdpSfsToken token = tokenPayload.toToken();
    // This check runs before any network call, so a token without locations fails at once with
    // IllegalArgumentException and no request is sent.
    if (token.getLocations().size() < 1) {
      throw new IllegalArgumentException("[EDP-SFS] Invalid token: " + token);
    }

    MultiValueMap<String, String> requestParams = mergeParams(request, tokenPayload.toQueryParams());
    RequestEntity requestEntity = EdpIOUtil.buildRequestEntity(
        request, HttpMethod.GET, token.getGrantUrl(), requestParams);
    ResponseEntity<Object> responseEntity = EdpIOUtil.sendHttpRequest(restTemplate, requestEntity);
    // Only exactly 200 counts as granted. For example, 204 or 302 would also end in NG_GRANT.
    if (responseEntity.getStatusCode() == HttpStatus.OK) {
      log.debug("[EDP-SFS] GRANTED locations: {}", token.getLocations());
      return token.getLocations();
    } else {
      throw new EdpOpException(EdpSfsOp.NG_GRANT);
    }
  }

  // Request parameters, where the token's query parameters take precedence for names they share
  private static MultiValueMap<String, String> mergeParams(HttpServletRequest request,
      MultiValueMap<String, String> params) {
    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();

    // Only names present in the request are kept, so a token parameter the request lacks is
    // dropped. For example, request a=1,b=2 with token b=9,c=5 gives a=1,b=9.
    Enumeration<String> paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements()) {
      String paramName = paramNames.nextElement();
      if (params.containsKey(paramName)) {
        // The token's value list replaces all of the request's values for that name; the two lists
        // are not combined.
        queryParams.put(paramName, params.get(paramName));
      } else {
        queryParams.put(paramName, Arrays.asList(request.getParameterValues(paramName)));
      }
    }

    return queryParams;
  }

}
