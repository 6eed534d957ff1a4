/*
 * Implements the user operations on top of the user and role mappers: validating and creating
 * users, paged and single lookups that attach role sets, profile updates, blocking and unblocking,
 * and password changes. Passwords are never stored as given. Each password write draws a fresh
 * salt from the credential service and stores the salted hash, and the old-password check rehashes
 * with the stored salt. Each write treats a mapper count other than exactly one row as failure and
 * throws an unchecked operation exception, so under Spring's default rules the transaction is
 * rolled back. Create, profile update and block publish application events; unblock and password
 * change only log.
 */
package com.el.edp.iam.support.repository.service;

import com.el.core.domain.PagingResult;
import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.iam.api.java.EdpIamCredentialService;
import com.el.edp.iam.api.java.EdpIamNewUser;
import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.iam.api.java.EdpIamUserInfo;
import com.el.edp.iam.api.java.EdpIamUserOpsService;
import com.el.edp.iam.api.java.EdpIamUserQuery;
import com.el.edp.iam.api.java.EdpIamUserWithRoles;
import com.el.edp.iam.spi.java.EdpIamUserIdentifier;
import com.el.edp.iam.spi.java.event.EdpIamUserChangeEvent;
import com.el.edp.iam.spi.java.event.EdpIamUserCreateEvent;
import com.el.edp.iam.support.repository.account.EdpIamCredentials;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;
import com.el.edp.iam.support.repository.mapper.view.EdpIamUserRole;
import com.el.edp.iam.support.util.EdpIamOp;
import com.el.edp.util.EdpCrudOp;
import com.el.edp.util.EdpOpException;
import com.el.edp.util.EdpValidationError;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
public class EdpIamDefaultUserOpsService implements EdpIamUserOpsService {

  private final ApplicationEventPublisher eventPublisher;
  private final EdpIamCredentialService credentialService;
  private final EdpIamUserIdentifier userIdentifier;
  private final EdpIamUserMapper userMapper;
  private final EdpIamRoleMapper roleMapper;

  @Override
  public List<EdpValidationError> validateNewUser(EdpIamNewUser newUser) {
    // Copies the shared profile errors into a new list so the password error can be appended
    // whatever list validateUser returns. A bad timezone throws from there instead of adding an
    // error.
    List<EdpValidationError> errors = new ArrayList<>(validateUser(newUser));
    if (!credentialService.checkPasswordStrength(newUser.getPassword())) {
      errors.add(EdpValidationError.of("password", EdpIamOp.NG_POOR_PASSWORD));
    }
    return errors;
  }

  @Override
  @Transactional
  public long createUser(EdpIamNewUser newUser) {
    EdpIamUserEntity entity = EdpIamUserEntity.of(newUser);
    // The salt must be set before the next line reads it back to hash the plain password the
    // entity was built with.
    entity.setSalt(credentialService.generateRandomSalt());
    entity.setPassword(credentialService.hashCredentials(entity.getPassword(), entity.getSalt()));
    // Only one inserted row counts as success. The id is read from the entity after the insert,
    // and no event is published on failure.
    if (1 == userMapper.createUser(entity)) {
      log.info("[EDP-IAM] user-{} is created.", entity.getId());
      this.eventPublisher.publishEvent(new EdpIamUserCreateEvent(entity));
      return entity.getId();

    } else {
      throw new EdpOpException(EdpCrudOp.NG_CREATE);
    }
  }

  @Override
  public PagingResult<? extends EdpIamUserWithRoles> findUserWithRoles(EdpIamUserQuery query) {
    // The total is read from the query object after the mapper call, not from the list size, so
    // paging depends on the mapper filling it.
    List<EdpIamUserEntity> users = this.userMapper.findUsers(query);
    if (!users.isEmpty()) {
      // Roles for the whole page come from one lookup: users 3 and 7 give "3,7". Each user then
      // keeps only the roles whose user id equals its own. An empty page skips the lookup.
      String userIds = users.stream().map(EdpIamUserEntity::getId).map(String::valueOf)
          .collect(Collectors.joining(","));
      Set<EdpIamUserRole> roles = this.roleMapper.getRolesBy(userIds);
      users.forEach(u -> u.setRoles(
          roles.stream().filter(r -> r.getUserId().equals(u.getId())).map(i -> i)
              .collect(Collectors.toSet())));
    }
    return PagingResult.of(users, query.getTotal());
  }

  @Override
  public Optional<? extends EdpIamUser> getUser(long id) {
    return Optional.ofNullable(this.userMapper.getUser(id));
  }

  @Override
  public Optional<? extends EdpIamUserWithRoles> getUserWithRoles(long id) {
    EdpIamUserEntity user = this.userMapper.getUser(id);
    if (user != null) {
      // Same role lookup with a single id, with each row widened to the definition type that
      // setRoles takes.
      Set<EdpCdsDef> roles = this.roleMapper.getRolesBy(String.valueOf(id)).stream()
          .map(i -> (EdpCdsDef) i).collect(Collectors.toSet());
      user.setRoles(roles);
    }
    return Optional.ofNullable(user);
  }

  @Override
  public List<EdpValidationError> validateUser(EdpIamUser user) {
    // Throws IllegalArgumentException for an unknown zone before any identifier rules run.
    checkTimezone(user.getTimezone());
    return userIdentifier.validateUser(user);
  }

  private void checkTimezone(String timezone) {
    try {
      // Accepts region ids such as "Asia/Shanghai" and offsets such as "+08:00". A null timezone
      // raises NullPointerException, which is not converted here.
      ZoneId.of(timezone);
    } catch (DateTimeException e) {
      throw new IllegalArgumentException("[EDP-IAM] Invalid timezone: " + timezone);
    }
  }

  @Override
  @Transactional
  public void updateUser(EdpIamUserInfo user) {
    checkTimezone(user.getTimezone());
    // The login number is resolved and written back onto the user before validation, so the stored
    // profile carries the resolved value.
    user.setLogin(userIdentifier.resolveLoginNo(user));
    userIdentifier.validateUser(user);
    if (1 == userMapper.updateUserProfile(user)) {
      log.info("[EDP-IAM] user-{} is updated.", user.getId());
      this.eventPublisher.publishEvent(EdpIamUserChangeEvent.userChangeEvent(user.getId()));
    } else {
      throw new EdpOpException(EdpCrudOp.NG_UPDATE);
    }
  }

  @Override
  @Transactional
  public void blockUser(long id) {
    if (1 == userMapper.blockUser(id)) {
      log.info("[EDP-IAM] user-{} is blocked.", id);
      this.eventPublisher.publishEvent(EdpIamUserChangeEvent.userBlockEvent(id));
    } else {
      throw new EdpOpException(EdpCrudOp.NG_UPDATE);
    }
  }

  @Override
  @Transactional
  public void unblockUser(long id) {
    if (1 == userMapper.unblockUser(id)) {
      log.info("[EDP-IAM] user-{} is unblocked.", id);
    } else {
      throw new EdpOpException(EdpCrudOp.NG_UPDATE);
    }
  }

  @Override
  @Transactional
  public void updatePassword(long id, String oldPwd, String newPwd) {
    // Strength is checked first, so a weak new password fails without reading the stored
    // credentials.
    checkPasswordStrength(newPwd);
    checkOldPassword(id, oldPwd);
    String newSalt = credentialService.generateRandomSalt();
    String newPwdHashed = credentialService.hashCredentials(newPwd, newSalt);
    if (1 == userMapper.updateUserCredentials(id, EdpIamCredentials.of(newPwdHashed, newSalt))) {
      log.info("[EDP-IAM] user-{}'s password is updated.", id);
    } else {
      throw new EdpOpException(EdpCrudOp.NG_UPDATE);
    }
  }

  private void checkPasswordStrength(String newPwd) {
    if (!credentialService.checkPasswordStrength(newPwd)) {
      throw new EdpOpException(EdpIamOp.NG_POOR_PASSWORD);
    }
  }

  private void checkOldPassword(long userId, String oldPwd) {
    // No stored credentials means the id matches no user, which is reported as an invalid argument
    // rather than a wrong password.
    EdpIamCredentials credentials = userMapper.getUserCredentials(userId);
    if (credentials == null) {
      throw new IllegalArgumentException("[EDP-IAM] Invalid user-" + userId);
    }
    // Rehashing with the stored salt must reproduce the stored hash exactly for the old password
    // to be accepted.
    String oldPwdHashed = credentialService.hashCredentials(oldPwd, credentials.getHashSalt());
    if (!oldPwdHashed.equals(credentials.getHashedCredentials())) {
      throw new EdpOpException(EdpIamOp.NG_OLD_PASSWORD);
    }
  }
}
