package com.el.edp.util;

import com.el.core.web.OpResult;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.UriComponentsBuilder;

public abstract class EdpWebUtil {

  /**
   * API kinds by path segment: /sec/ for security, /ops/ for operations, /api/ for the rest.
   */
  public enum ApiTypes {
    /**
     * Lower-case names because getPath builds the path segment from name().
     */
    sec, ops, api;

    public String getPath() {
      return "/" + name() + "/";
    }
  }

  /**
   * Matched exactly against getMethod, so the names stay upper case.
   */
  private static final List<String> COMMAND_METHODS = Arrays.asList("POST", "PUT", "PATCH", "DELETE");

  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * @return the first value of each query parameter, URL-decoded as the servlet decodes request parameters
   */
  public static Map<String, String> getQueryParams(final String url) {
    final Map<String, String> params = UriComponentsBuilder.fromUriString(url).build().getQueryParams().toSingleValueMap();
    // Query values come back still percent-encoded; URLDecoder also turns + into a space, and a
    // parameter without = keeps null.
    params.replaceAll((name, value) -> value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8));
    return params;
  }

  public static boolean isCommandRequest(final HttpServletRequest request) {
    return COMMAND_METHODS.contains(request.getMethod());
  }

  public static boolean isFileRequest(final HttpServletRequest request) {
    // A missing content type gives false.
    return StringUtils.startsWithIgnoreCase(request.getContentType(), "multipart/");
  }

  /**
   * @return an OK response builder carrying the result code header
   */
  public static ResponseEntity.BodyBuilder opBuilder(final OpResult result) {
    // Status is always 200; success or failure is told only by the header.
    return ResponseEntity.ok().header(OpResult.HTTP_HEADER_ATTR, result.getCode());
  }

  /**
   * @return a random number in [0, 2^53-1], exact as a JavaScript number
   */
  public static long generateSafeRandomNumber() {
    // The unsigned shift drops 11 of 64 bits and fills with zeros, so the result is never
    // negative.
    return RANDOM.nextLong() >>> 11;
  }

  /**
   * @return the current request, empty outside a web request
   */
  public static Optional<HttpServletRequest> getRequest() {
    // Request attributes of other kinds carry no servlet request and are filtered out.
    return Optional.ofNullable(RequestContextHolder.getRequestAttributes())
        .filter(ServletRequestAttributes.class::isInstance)
        .map(attributes -> ((ServletRequestAttributes) attributes).getRequest());
  }

  /**
   * @return the first address of X-Forwarded-For, else the remote address
   */
  public static String getClientIp(final HttpServletRequest request) {
    final String forwardedFor = request.getHeader("X-Forwarded-For");
    // Each proxy appends an address, so the first one is where the request began.
    return StringUtils.hasText(forwardedFor)
        ? forwardedFor.split(",")[0].trim()
        : request.getRemoteAddr();
  }

}
