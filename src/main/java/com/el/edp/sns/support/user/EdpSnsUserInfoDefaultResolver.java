/*
 * Answers name and mail lookups through the IAM user service and open-id lookups through the OIDC
 * mapper, returning empty when nothing is found.
 */
package com.el.edp.sns.support.user;

import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.iam.api.java.EdpIamUserOpsService;
import com.el.edp.iam.support.repository.mapper.EdpIamOidcMapper;
import com.el.edp.sns.spi.java.EdpSnsUserInfoResolver;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class EdpSnsUserInfoDefaultResolver implements EdpSnsUserInfoResolver {

  private final EdpIamUserOpsService iamUserService;
  private final EdpIamOidcMapper iamOidcMapper;

  @Override
  public Optional<String> resolveName(long userId) {
    // Each call fetches the user again, so resolving name and mail means two lookups; a user whose
    // name is null also yields empty, because Optional.map turns null into empty.
    return iamUserService.getUser(userId).map(EdpIamUser::getName);
  }

  @Override
  public Optional<String> resolveMail(long userId) {
    return iamUserService.getUser(userId).map(EdpIamUser::getEmail);
  }

  @Override
  public Optional<String> resolveOpenId(long userId) {
    // The mapper result may be null for a user without an open id; ofNullable turns that into
    // empty instead of failing.
    return Optional.ofNullable(iamOidcMapper.getUserOpenId(userId));
  }
}
