/*
 * Handles the role lifecycle under /eds/ops/iam (search, create, read, update, block, unblock and
 * delete), working directly on EdpIamRoleMapper, while EdpIamAuthzOpsMapper supplies a role's
 * raabs and navigation codes on read. Each write first looks the role up, or for create checks
 * that the code is free. It then requires the mapper to report exactly one affected row and
 * otherwise throws EdpOpException with an EdpCrudOp code. Create, update and delete publish an
 * event through ApplicationEventPublisher after a successful write; block and unblock only log.
 */
package com.el.edp.iam.api.rest;

import com.el.core.domain.PagingResult;
import com.el.edp.iam.spi.java.event.EdpIamRoleChangeEvent;
import com.el.edp.iam.spi.java.event.EdpIamRoleCreateEvent;
import com.el.edp.iam.support.repository.mapper.EdpIamAuthzOpsMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleSqlCriteria;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;
import com.el.edp.util.EdpOpException;
import com.el.edp.util.EdpValidationError;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ResponseHeader;

import java.util.List;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static com.el.edp.util.EdpCrudOp.NG_CREATE;
import static com.el.edp.util.EdpCrudOp.NG_DELETE;
import static com.el.edp.util.EdpCrudOp.NG_DELETE_BUILT_IN;
import static com.el.edp.util.EdpCrudOp.NG_DELETE_IN_USE;
import static com.el.edp.util.EdpCrudOp.NG_KEY_EXISTS;
import static com.el.edp.util.EdpCrudOp.NG_NOT_EXISTS;
import static com.el.edp.util.EdpCrudOp.NG_UPDATE;

/**
 * EDP-IAM 角色管理服务。
 */
@Slf4j
@Api(tags = "[IAM-OPS] 角色管理服务")
@RestController
@RequestMapping("/eds/ops/iam")
@RequiredArgsConstructor
public class EdpIamRoleOps {

    private final ApplicationEventPublisher eventPublisher;

    private final EdpIamRoleMapper roleMapper;

    private final EdpIamAuthzOpsMapper authzOpsMapper;

    /**
     * 检索角色。
     *
     * @param criteria 查询条件
     * @return 角色清单
     */
    @ApiOperation(value = "角色检索(查询参数`limit`大于0时分页处理，否则全部返回)")
    @GetMapping("/roles")
    PagingResult<EdpIamRoleEntity> findRoles(EdpIamRoleSqlCriteria criteria) {
        final List<EdpIamRoleEntity> rows = roleMapper.findRoles(criteria);
        // When criteria.notPaging() is true the rows already hold every match, so their size is
        // the total; otherwise a second query counts all matches. Example: with 7 matching roles
        // and a page of 5, rows has 5 entries and count is 7.
        final long count = criteria.notPaging() ? rows.size() : roleMapper.findRoleCount(criteria);
        return PagingResult.of(rows, count);
    }

    /**
     * 增加新的角色信息。
     *
     * @param payload  角色信息
     */
    @Transactional
    @ApiOperation("新建角色")
    @PostMapping("/roles")
    void createRole(@Valid @RequestBody EdpIamPayloads.RoleCreate payload) {
        final EdpIamRoleEntity entity = payload.toEntity();

        // existsByCode returns a collection, and any element means a role with this code exists,
        // which gives NG_KEY_EXISTS before any insert is tried.
        if (!roleMapper.existsByCode(entity).isEmpty()) {
            throw new EdpOpException(NG_KEY_EXISTS);
        }

        // The create event is published only when the insert reports exactly one row; any other
        // count, including 0, throws NG_CREATE and nothing is published.
        if (1 == roleMapper.createRole(entity)) {
            log.info("[EDP-IAM] role is created: {}", entity);
            eventPublisher.publishEvent(new EdpIamRoleCreateEvent(entity));
        } else {
            throw new EdpOpException(NG_CREATE);
        }
    }

    /**
     * 获得角色信息。
     *
     * @param code 角色编号
     * @return 角色信息
     */
    @Transactional
    @ApiOperation("获取角色信息")
    @GetMapping("/roles/{id}")
    EdpIamRoleEntity getRole(@PathVariable("id") String code) {
        final EdpIamRoleEntity role = roleMapper.getRole(code);
        if (role == null) {
            throw new EdpOpException(NG_NOT_EXISTS);
        }
        // Both lookups use the same code inside this method's transaction, so the returned entity
        // carries its raabs and nav codes along with the role row.
        role.setRaabs(authzOpsMapper.getRoleRaabs(code));

        role.setNavs(authzOpsMapper.getRoleNavCodes(code));

        return role;
    }

    /**
     * 更新角色信息。
     *
     * @param code     角色编号
     * @param payload 要更新的信息
     */
    @Transactional
    @ApiOperation("更新角色信息")
    @PutMapping("/roles/{id}")
    void updateRoleName(@PathVariable("id") String code,
                        @Valid @RequestBody EdpIamPayloads.RoleUpdate payload) {
        final EdpIamRoleEntity entity = payload.toEntity(code);

        // The existence check is kept apart from the update so that a missing role gives
        // NG_NOT_EXISTS, while an update row count other than 1 gives NG_UPDATE.
        if (null == roleMapper.getRole(code)) {
            throw new EdpOpException(NG_NOT_EXISTS);
        }

        // The code from the path is set on the entity so that the update targets the role named in
        // the URL.
        entity.setCode(code);
        if (1 == roleMapper.updateRole(entity)) {
            log.info("[EDP-IAM] role-{} is updated.", code);
            eventPublisher.publishEvent(EdpIamRoleChangeEvent.roleChangeEvent(code));
        } else {
            throw new EdpOpException(NG_UPDATE);
        }
    }

    /**
     * 禁用角色。
     *
     * @param code 角色编号
     */
    @Transactional
    @ApiOperation("禁用角色")
    @PatchMapping("/roles/{id}/x")
    void blockRole(@PathVariable("id") String code) {
        if (null == roleMapper.getRole(code)) {
            throw new EdpOpException(NG_NOT_EXISTS);
        }

        // Block and unblock publish no event, unlike update and delete; they only log on success.
        if (1 == roleMapper.blockRole(code)) {
            log.info("[EDP-IAM] role-{} is blocked.", code);
        } else {
            throw new EdpOpException(NG_UPDATE);
        }
    }

    /**
     * 启用角色。
     *
     * @param code 角色编号
     */
    @Transactional
    @ApiOperation("启用角色")
    @PatchMapping("/roles/{id}/v")
    void unblockRole(@PathVariable("id") String code) {
        if (null == roleMapper.getRole(code)) {
            throw new EdpOpException(NG_NOT_EXISTS);
        }

        if (1 == roleMapper.unblockRole(code)) {
            log.info("[EDP-IAM] role-{} is unblocked.", code);
        } else {
            throw new EdpOpException(NG_UPDATE);
        }
    }

    /**
     * 删除角色。
     *
     * @param code 角色代码
     */
    @Transactional
    @ApiOperation(
        value = "删除角色",
        responseContainer = "List",
        response = EdpValidationError.class,
        responseHeaders = @ResponseHeader(name = "el-result-code", response = String.class)
    )
    @DeleteMapping("/roles/{id}")
    void deleteRole(@PathVariable("id") String code) {
        final EdpIamRoleEntity role = roleMapper.getRole(code);

        // Checks run in order: missing role, then built-in role, then role in use, where any
        // non-null result from isRoleInUse counts as in use. The first that applies decides the
        // error, so a built-in role that is also in use reports NG_DELETE_BUILT_IN.
        if (null == role) {
            throw new EdpOpException(NG_NOT_EXISTS);
        } else if (role.isBuiltIn()) {
            throw new EdpOpException(NG_DELETE_BUILT_IN);
        } else if (null != roleMapper.isRoleInUse(code)) {
            throw new EdpOpException(NG_DELETE_IN_USE);
        }

        if (1 == roleMapper.deleteRole(code)) {
            log.info("[EDP-IAM] role-{} is deleted.", code);
            // The delete event is keyed by the role code only and is published after exactly one
            // row was removed.
            eventPublisher.publishEvent(EdpIamRoleChangeEvent.roleDeleteEvent(code));
        } else {
            throw new EdpOpException(NG_DELETE);
        }
    }

}
