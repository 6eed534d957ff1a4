/*
 * Serves admin user management under /eds/ops/iam by passing each request to the one injected
 * EdpIamUserOpsService. Create and update first run the service's validation through
 * EdpOpException.throwIf and go on only if it returns normally. The other endpoints pass the id or
 * query through unchanged.
 */
package com.el.edp.iam.api.rest;

import com.el.core.domain.PagingResult;
import com.el.edp.iam.api.java.EdpIamNewUser;
import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.iam.api.java.EdpIamUserInfo;
import com.el.edp.iam.api.java.EdpIamUserOpsService;
import com.el.edp.iam.api.java.EdpIamUserQuery;
import com.el.edp.iam.api.java.EdpIamUserWithRoles;
import com.el.edp.util.EdpOpException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Optional;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户管理服务。
 */
@Slf4j
@Api(tags = "[IAM-OPS] 用户管理服务")
@RestController
@RequestMapping("/eds/ops/iam")
@RequiredArgsConstructor
public class EdpIamUserOps {

    private final EdpIamUserOpsService userOpsService;

    /**
     * 用户查询。
     *
     * @param criteria  查询条件
     * @return 用户表记录
     */
    @ApiOperation("用户查询")
    @GetMapping("/users")
    PagingResult<? extends EdpIamUser> findUsers(EdpIamUserQuery criteria) {
        // The query is bound from request parameters, and the rows come from findUserWithRoles,
        // although the signature types them only as EdpIamUser.
        return userOpsService.findUserWithRoles(criteria);
    }

    /**
     * 用户信息获取。
     *
     * @param id  用户编号
     * @return 用户信息
     */
    @ApiOperation("用户信息获取")
    @GetMapping("/users/{id}")
    Optional<? extends EdpIamUserWithRoles> getUser(@PathVariable long id) {
        return userOpsService.getUserWithRoles(id);
    }

    /**
     * 新建用户。
     *
     * @param newUser 新用户信息
     */
    @ApiOperation("新建用户")
    @PostMapping("/users")
    long createUser(@RequestBody @Valid EdpIamNewUser newUser) {
        // @Valid checks run during binding, before the service validation; createUser is reached
        // only if throwIf returns normally, and the long it returns becomes the response body.
        EdpOpException.throwIf(userOpsService.validateNewUser(newUser));

        return userOpsService.createUser(newUser);
    }

    /**
     * 用户信息更新。
     *
     * @param id 用户编号
     * @param userInfo  新用户信息
     */
    @ApiOperation("用户信息更新")
    @PutMapping("/users/{id}")
    void updateUser(@PathVariable long id, @RequestBody EdpIamUserInfo userInfo) {
        // The path id overwrites any id in the body before validateUser, so the record that is
        // checked and updated is the one named in the URL.
        userInfo.setId(id);

        EdpOpException.throwIf(userOpsService.validateUser(userInfo));

        userOpsService.updateUser(userInfo);
    }

    /**
     * 禁用用户。
     *
     * @param id 用户编号
     */
    @ApiOperation("禁用用户")
    @PatchMapping("/users/{id}/x")
    void blockUser(@PathVariable long id) {
        // Unlike role blocking, no existence check is made here; the id goes straight to the
        // service.
        userOpsService.blockUser(id);
    }

    /**
     * 启用用户。
     *
     * @param id 用户编号
     */
    @ApiOperation("启用用户")
    @PatchMapping("/users/{id}/v")
    void unblockUser(@PathVariable long id) {
        userOpsService.unblockUser(id);
    }

}
