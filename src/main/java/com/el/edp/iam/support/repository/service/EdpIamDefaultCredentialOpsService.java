/*
 * Creates and applies password resets. createPasswordReset checks the email and the new password,
 * hashes the password with a fresh salt and stores a pending reset with an expiry time.
 * applyPasswordReset later commits a stored reset by id and deletes it, so the two calls run in
 * that order, linked by the id of the entity returned from the first.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamCredentialOpsService;
import com.el.edp.iam.api.java.EdpIamCredentialService;
import com.el.edp.iam.support.repository.mapper.EdpIamPasswordResetMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamPwdResetEntity;
import com.el.edp.iam.support.util.EdpIamOp;
import com.el.edp.util.EdpCrudOp;
import com.el.edp.util.EdpOpException;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
public class EdpIamDefaultCredentialOpsService implements EdpIamCredentialOpsService {

    private final EdpIamCredentialService credentialService;

    private final EdpIamUserMapper userMapper;

    private final EdpIamPasswordResetMapper passwordResetMapper;

    @Override
    @Transactional
    public EdpIamPwdResetEntity createPasswordReset(String email, String newPwd, long expire) {
        final Long userId = this.userMapper.getUserIdByEmail(email);
        if (userId == null) {
            throw new EdpOpException(EdpCrudOp.NG_NOT_EXISTS);
        }

        // Errors come in this order: an unknown email gives NG_NOT_EXISTS, a weak password gives
        // NG_POOR_PASSWORD, and an insert that does not report exactly one row falls through to
        // NG_CREATE.
        if (this.credentialService.checkPasswordStrength(newPwd)) {
            final String salt = this.credentialService.generateRandomSalt();
            final String password = this.credentialService.hashCredentials(newPwd, salt);
            // expire counts minutes: expire = 30 at 10:00 gives an expire time of 10:30.
            final Instant expireTime = Instant.now().plus(expire, ChronoUnit.MINUTES);
            final EdpIamPwdResetEntity entity = EdpIamPwdResetEntity.builder()
                    .userId(userId)
                    .salt(salt)
                    .password(password)
                    .expireTime(expireTime)
                    .build();
            if (1 == this.passwordResetMapper.applyPasswordReset(entity)) {
                log.info("[EDP-IAM] pwd-reset-{} is created.", entity.getId());
                return entity;
            }
        } else {
            throw new EdpOpException(EdpIamOp.NG_POOR_PASSWORD);
        }

        throw new EdpOpException(EdpCrudOp.NG_CREATE);
    }

    @Override
    @Transactional
    public void applyPasswordReset(long resetId) {
        // The reset row is removed only after the commit changes exactly one row; otherwise
        // NG_UPDATE is thrown and nothing is removed.
        if (1 == this.passwordResetMapper.commitPasswordReset(resetId)) {
            log.info("[EDP-IAM] pwd-reset-{} is committed.", resetId);
            this.passwordResetMapper.removePasswordReset(resetId);
        } else {
            throw new EdpOpException(EdpCrudOp.NG_UPDATE);
        }
    }

}
