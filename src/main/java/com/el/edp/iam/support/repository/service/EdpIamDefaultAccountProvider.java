/*
 * Resolves login tokens and OIDC open-ids to user ids, then loads that user's row, password hash
 * and salt into an account made of a principal and credentials. Both lookups return an empty
 * Optional when no id is found, and both hand the id to loadAccount. After login,
 * initAuthorization fills in roles and permissions through the authorization service, but only for
 * principals that report themselves as users. The open-id bind and unbind methods change the
 * in-memory principal only when the mapper reports exactly one changed row.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamAuthzService;
import com.el.edp.iam.spi.java.EdpIamAccountProvider;
import com.el.edp.iam.spi.java.EdpIamUserExtInfoProvider;
import com.el.edp.iam.spi.java.EdpIamUserIdentifier;
import com.el.edp.iam.spi.java.realm.form.EdpIamFormToken;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcPrincipal;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcToken;
import com.el.edp.iam.support.repository.account.EdpIamAccount;
import com.el.edp.iam.support.repository.account.EdpIamCredentials;
import com.el.edp.iam.support.repository.account.EdpIamPrincipal;
import com.el.edp.iam.support.repository.mapper.EdpIamOidcMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;
import com.el.edp.iam.support.shiro.EdpIamUserPrincipal;

import java.io.Serializable;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@RequiredArgsConstructor
public class EdpIamDefaultAccountProvider implements EdpIamAccountProvider {

    private static final Logger log = LoggerFactory.getLogger(EdpIamDefaultAccountProvider.class);

    private final EdpIamUserIdentifier userIdentifier;

    private final EdpIamUserMapper userMapper;

    private final EdpIamOidcMapper oidcMapper;

    private final EdpIamAuthzService authzService;

    /**
     * Field injection with required=false leaves this null when no extension provider bean exists,
     * and loadAccount then gives the principal null ext info.
     */
    @Autowired(required = false)
    private EdpIamUserExtInfoProvider extInfoProvider;

    @Override
    public Optional<EdpIamAccount> getAccount(EdpIamFormToken token) {
        return this.userIdentifier.resolveUserId(token.getLoginNo())
                .map(this::loadAccount);
    }

    @Override
    public Optional<EdpIamAccount> getAccountByOpenId(EdpIamOidcToken token) {
        return Optional.ofNullable(this.oidcMapper.getUserIdByOpenId(token.getOpenId()))
                       .map(this::loadAccount);
    }

    /**
     * One query returns the user with password and salt. The principal gets the user data plus the
     * optional ext info, and the credentials get the hash and salt that the credentials matcher
     * compares against.
     */
    private EdpIamAccount loadAccount(long id) {
        final EdpIamUserEntity userWithCredentials = this.userMapper.getUserWithCredentials(id);
        final Serializable extInfo = (this.extInfoProvider == null) ? null :
                this.extInfoProvider.getExtInfo(userWithCredentials.getId());
        final EdpIamPrincipal principal = EdpIamPrincipal.of(userWithCredentials, extInfo);
        final EdpIamCredentials credentials = EdpIamCredentials
                .of(userWithCredentials.getPassword(), userWithCredentials.getSalt());
        return EdpIamAccount.of(principal, credentials);
    }

    @Override
    public void initAuthorization(EdpIamUserPrincipal principal) {
        // Non-user principals get no roles or permissions; the cast relies on user principals
        // being EdpIamPrincipal instances.
        if (principal.isUser()) {
            authzService.setPrincipalAuthorization((EdpIamPrincipal) principal);
        }
    }

    @Override
    @Transactional
    public void bindOpenIdToPrincipal(String openId, EdpIamOidcPrincipal principal) {
        final long userId = principal.getId();
        // An existing mapping is moved to this user first, and a new mapping is inserted only if
        // that move does not touch exactly one row. Either write must change a single row before
        // the principal is updated.
        if (1 == this.oidcMapper.rebindOpenId(openId, userId)) {
            principal.bindOpenId(openId);
            log.debug("[EDP-IAM] RE-BOUND open-id({}) to u-{}.", openId, userId);
        } else {
            if (1 == this.oidcMapper.bindOpenId(openId, userId)) {
                principal.bindOpenId(openId);
                log.debug("[EDP-IAM] BOUND open-id({}) to u-{}.", openId, userId);
            }
        }
    }

    @Override
    @Transactional
    public void unbindOpenId(EdpIamOidcPrincipal principal) {
        final String openId = principal.getOpenId();
        // A null or empty open-id skips the delete entirely.
        if (StringUtils.hasLength(openId) && 1 == this.oidcMapper.unbindOpenId(openId)) {
            principal.unbindOpenId();
            log.debug("[EDP-IAM] UNBOUND open-id({}).", openId);
        }
    }

}
