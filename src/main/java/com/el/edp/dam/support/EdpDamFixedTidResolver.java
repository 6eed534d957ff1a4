/*
 * Returns the tenant id fixed at construction on every call.
 */
package com.el.edp.dam.support;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpDamFixedTidResolver implements EdpDamTidResolver {

  private final long tenantId;

  @Override
  public long getTenantId() {
    return this.tenantId;
  }

}
