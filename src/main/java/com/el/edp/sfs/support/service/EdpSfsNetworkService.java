/*
 * Turns a request and a token payload into the storage locations that the token grants.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.api.java.EdpSfsTokenPayload;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface EdpSfsNetworkService {

  List<EdpSfsLocation> parseLocations(HttpServletRequest request, EdpSfsTokenPayload payload);

  /**
   * Returns the first parsed location. It throws IllegalStateException when the list is empty, so
   * callers get a location or an exception, never a missing element.
   */
  default EdpSfsLocation parseLocation(HttpServletRequest request, EdpSfsTokenPayload payload) {
    List<EdpSfsLocation> locations = parseLocations(request, payload);
    if (locations.isEmpty()) {
      throw new IllegalStateException("[EDP-SFS] No locations in this token.");
    }
    return locations.get(0);
  }

}
