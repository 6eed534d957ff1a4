/*
 * Maps login numbers to user ids and checks a user's login and email for clashes with stored
 * records before saving. A user with no id is treated as new and checked against all stored logins
 * and emails. A user with an id has that id passed to the owner queries along with the login or
 * email.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.iam.spi.java.EdpIamUserIdentifier;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.util.EdpCrudOp;
import com.el.edp.util.EdpValidationError;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class EdpIamDefaultUserIdentifier implements EdpIamUserIdentifier {

    private static final Logger log = LoggerFactory.getLogger(EdpIamDefaultUserIdentifier.class);

    private final EdpIamUserMapper userMapper;

    private static final EdpValidationError login = EdpValidationError.of("login", EdpCrudOp.NG_KEY_EXISTS);
    private static final EdpValidationError email = EdpValidationError.of("email", EdpCrudOp.NG_KEY_EXISTS);

    @Override
    public Optional<Long> resolveUserId(final String loginNo) {
        // Empty Optional when no user has that login.
        return Optional.ofNullable(this.userMapper.getUserIdByLogin(loginNo));
    }

    @Override
    public String resolveLoginNo(EdpIamUser user) {
        return user.getLogin();
    }

    @Override
    public List<EdpValidationError> validateUser(final EdpIamUser user) {
        // An empty list means no clash. The shared static login and email errors are each added at
        // most once, so a user with both clashes gets two entries.
        final List<EdpValidationError> errors = new ArrayList<>();
        if (user.getId() == null) {
            Optional.ofNullable(this.userMapper.getLoginOwnerIdForNewUser(user.getLogin())).ifPresent(id -> errors.add(login));
            Optional.ofNullable(this.userMapper.getUserIdByEmail(user.getEmail())).ifPresent(id -> errors.add(email));
        } else {
            Optional.ofNullable(this.userMapper.getLoginOwnerId(user.getId(), user.getLogin()))
                    .ifPresent(id -> errors.add(login));
            Optional.ofNullable(this.userMapper.getEmailOwnerId(user.getId(), user.getEmail()))
                    .ifPresent(id -> errors.add(email));
        }
        return errors;
    }

}
