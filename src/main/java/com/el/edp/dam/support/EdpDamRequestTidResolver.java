package com.el.edp.dam.support;

import com.el.edp.util.EdpWebUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Tenant Id resolver which resolves the tenant id from the request context at
 * run-time.
 */
public abstract class EdpDamRequestTidResolver implements EdpDamTidResolver {

  /**
   * Throws IllegalStateException outside a web request, for example in scheduled or startup code.
   */
  @Override
  public long getTenantId() {
    HttpServletRequest request = EdpWebUtil.getRequest()
        .orElseThrow(() -> new IllegalStateException(
            "[EDP-DAM] This resolver MUST be used in a web request context."));

    return resolveTenantIdByRequest(request);
  }

  /**
   * Called only with a non-null current request.
   */
  protected abstract long resolveTenantIdByRequest(HttpServletRequest request);

}
