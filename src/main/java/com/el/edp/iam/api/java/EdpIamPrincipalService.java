/*
 * Exposes the current principal through one abstract method, getPrincipal, so the interface can be
 * given as a lambda. Each default method calls getPrincipal again rather than keeping it. Language
 * and timezone are empty for a non-user principal. alignZone returns the instant unchanged when no
 * zone is known.
 */
package com.el.edp.iam.api.java;

import com.el.edp.iam.support.shiro.EdpIamUserPrincipal;
import com.el.edp.util.EdpTimeUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;

@FunctionalInterface
public interface EdpIamPrincipalService {

  EdpIamUserPrincipal getPrincipal();

  default Long getId() {
    return getPrincipal().getId();
  }

  default String getStringId() {
    return getPrincipal().getName();
  }

  default boolean isUser() {
    return getPrincipal().isUser();
  }

  default EdpIamUser getUserInfo() {
    return getPrincipal().getUserInfo();
  }

  default Optional<String> getLanguage() {
    return isUser()
        ? Optional.ofNullable(getUserInfo().getLanguage())
        : Optional.empty();
  }

  default Optional<ZoneId> getTimezone() {
    return isUser()
        ? Optional.ofNullable(getUserInfo().getZoneId())
        : Optional.empty();
  }

  default Instant alignZone(Instant instant) {
    return getTimezone()
        .map(zoneId -> EdpTimeUtil.alignZone(instant, zoneId))
        .orElse(instant);
  }
}
