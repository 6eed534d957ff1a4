/*
 * Holds one pending password reset row: the user it targets, the password and salt to apply, and
 * the instant after which the reset no longer holds.
 */
package com.el.edp.iam.support.repository.mapper.entity;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Pending password reset (PS_IAM_PWD_RESET); the id is generated on insert.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString(exclude = {"password", "salt"})
public class EdpIamPwdResetEntity {

  private Long id;

  private long userId;

  private String password;

  private String salt;

  private Instant expireTime;
}
