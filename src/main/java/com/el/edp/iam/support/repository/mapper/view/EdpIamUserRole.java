package com.el.edp.iam.support.repository.mapper.view;

import com.el.edp.cds.spi.java.EdpCdsDef;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A role held by a user; equal by user id and role code, so one set can hold the roles of many
 * users.
 */
@Data
@EqualsAndHashCode(of = {"userId", "code"})
public class EdpIamUserRole implements EdpCdsDef {

  private Long userId;

  private String code;

  // The name takes no part in equality, so two rows that differ only by name count as one.
  private String name;
}
