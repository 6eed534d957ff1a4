package com.el.edp.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public abstract class EdpIOUtil {

  /**
   * Charset for every byte and text conversion here, including the URL-safe JSON.
   */
  public static final Charset EDP_CHARSET = StandardCharsets.UTF_8;

  /**
   * Request headers not forwarded: no body is sent on, and the target has its own host.
   */
  private static final List<String> HEADERS_NOT_FORWARDED = Arrays.asList(
      "host", "content-length", "content-type", "transfer-encoding", "connection", "accept-encoding");

  public static byte[] toBytes(final String text) {
    return text.getBytes(EDP_CHARSET);
  }

  /**
   * @return the object as JSON in URL-safe Base64
   */
  public static String serializeForUrl(final Object object) {
    // The unpadded URL-safe alphabet has no +, / or =, so the text goes into a path or query
    // unescaped.
    return Base64.getUrlEncoder().withoutPadding().encodeToString(toBytes(EdpJsonUtil.toJsonOrThrow(object)));
  }

  public static <T> T deserializeForUrl(final String text, final Class<T> type) {
    // Reverses serializeForUrl; the decoder takes unpadded input, and bad Base64 or bad JSON both
    // throw IllegalArgumentException.
    return EdpJsonUtil.fromJsonOrThrow(new String(Base64.getUrlDecoder().decode(text), EDP_CHARSET), type);
  }

  /**
   * Creates the directory with its parents when absent.
   */
  public static Path ensureDirectory(final Path path) {
    try {
      return Files.createDirectories(path);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Deletes a file or a directory tree; an absent path is left alone.
   */
  public static void delete(final Path path) throws IOException {
    if (Files.notExists(path)) {
      return;
    }
    try (Stream<Path> paths = Files.walk(path)) {
      // Reverse order puts a/b before a, so each directory is emptied before it is deleted.
      for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
        Files.delete(p);
      }
    }
  }

  /**
   * Moves a directory; to another file store it is copied and then deleted.
   */
  public static void move(final Path source, final Path target) throws IOException {
    try {
      Files.move(source, target);
    } catch (DirectoryNotEmptyException e) {
      try (Stream<Path> paths = Files.walk(source)) {
        // The walk yields parents first, so each directory exists before files are copied into it;
        // an existing target entry makes the copy fail.
        for (Path p : (Iterable<Path>) paths::iterator) {
          // Resolving the relative path as a string lets the target sit on another file system
          // provider.
          Files.copy(p, target.resolve(source.relativize(p).toString()));
        }
      }
      delete(source);
    }
  }

  /**
   * @return the text percent-encoded in UTF-8 for an RFC 5987 value, e.g. a b.txt → a%20b.txt
   */
  public static String encodeUrl(final String text) {
    // URLEncoder writes form encoding, turning space into + and leaving *; neither is allowed in
    // an RFC 5987 value.
    return URLEncoder.encode(text, EDP_CHARSET).replace("+", "%20").replace("*", "%2A");
  }

  /**
   * Zips the files into a new temporary file, kept after the request; entry names come from the
   * resolver, duplicates numbered like "a (2).txt".
   *
   * @return the zip file, empty when no files are given
   */
  public static Optional<Path> zipFiles(final List<Path> files, final EdpListFileNameResolver nameResolver) {
    if (files.isEmpty()) {
      return Optional.empty();
    }
    try {
      // The caller owns this temporary file and must delete it when done.
      final Path zipFile = Files.createTempFile("edp-pack-", ".zip");
      final EdpDupNameResolver dupNameResolver = new EdpDupNameResolver();
      try (OutputStream out = Files.newOutputStream(zipFile); ZipOutputStream zip = new ZipOutputStream(out)) {
        for (int i = 0; i < files.size(); i++) {
          // The resolver receives each file's index and path; dupNameResolver then numbers
          // repeated names.
          zip.putNextEntry(new ZipEntry(dupNameResolver.resolveFileName(nameResolver.resolve(i, files.get(i)))));
          Files.copy(files.get(i), zip);
          zip.closeEntry();
        }
      }
      // The try block has closed the zip stream, so the archive is complete before its path is
      // returned.
      return Optional.of(zipFile);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * @return a request to the URL with the query encoded, carrying the headers of the given request
   */
  public static RequestEntity<?> buildRequestEntity(final HttpServletRequest request, final HttpMethod method,
                                                    final String url, final MultiValueMap<String, String> query) {
    final HttpHeaders headers = new HttpHeaders();
    // Names are compared in lower case since HTTP header names ignore case; every value of a kept
    // header is copied.
    EdpStreamUtil.toStream(request.getHeaderNames())
        .filter(name -> !HEADERS_NOT_FORWARDED.contains(name.toLowerCase()))
        .forEach(name -> headers.put(name, Collections.list(request.getHeaders(name))));
    // encode() runs after build, escaping the raw query values once.
    return new RequestEntity<>(headers, method,
        UriComponentsBuilder.fromHttpUrl(url).queryParams(query).build().encode().toUri());
  }

  /**
   * @return the response; one with an error status is returned too, not thrown
   */
  public static ResponseEntity<Object> sendHttpRequest(final RestTemplate restTemplate, final RequestEntity<?> requestEntity) {
    try {
      return restTemplate.exchange(requestEntity, Object.class);
    } catch (HttpStatusCodeException e) {
      // The error body is passed on as a string, with the remote status and headers.
      return new ResponseEntity<>(e.getResponseBodyAsString(), e.getResponseHeaders(), e.getStatusCode());
    }
  }

  /**
   * POSTs the query to the URL with the headers of the given request.
   */
  public static EdpWebResponse forwardHttpRequest(final RestTemplate restTemplate, final HttpServletRequest request,
                                                  final String url, final MultiValueMap<String, String> query) {
    // Always POST, whatever method the incoming request used.
    return EdpWebResponse.of(sendHttpRequest(restTemplate, buildRequestEntity(request, HttpMethod.POST, url, query)));
  }

}
