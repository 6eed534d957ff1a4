/*
 * Serves the signed-in user's own data under /eds/api/iam: navigations, profile read and update,
 * and password change. No endpoint accepts a user id from the request; each takes it from
 * EdpIamPrincipalService.getId() and passes it to the authorization or user service, which does
 * the work.
 */
package com.el.edp.iam.api.rest;

import com.el.edp.iam.api.java.EdpIamAuthzService;
import com.el.edp.iam.api.java.EdpIamNavigation;
import com.el.edp.iam.api.java.EdpIamPrincipalService;
import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.iam.api.java.EdpIamUserInfo;
import com.el.edp.iam.api.java.EdpIamUserOpsService;
import com.el.edp.util.EdpOpException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * EDP-IAM-User API。
 */
@Slf4j
@Api(tags = "[IAM-API] 用户数据服务")
@RestController
@RequestMapping("/eds/api/iam")
@RequiredArgsConstructor
public class EdpIamUserApi {

    private final EdpIamPrincipalService principalService;

    private final EdpIamUserOpsService userOpsService;

    private final EdpIamAuthzService authzService;

    /**
     * 获得用户导航信息。
     *
     * @return 导航信息清单
     */
    @ApiOperation("导航信息(菜单、页面、视图)")
    @GetMapping("/navs")
    List<EdpIamNavigation> getNavigations() {
        return authzService.getUserNavigations(principalService.getId());
    }

    /**
     * 获得个人信息。
     *
     * @return 个人信息
     */
    @ApiOperation("个人信息获取")
    @GetMapping("/info")
    public Optional<? extends EdpIamUser> getProfile() {
        // The service's Optional is returned unchanged, so an unknown principal id reaches the
        // client as whatever an empty Optional renders to.
        return userOpsService.getUser(principalService.getId());
    }

    /**
     * 更新个人信息。
     *
     * @param userInfo 个人信息
     */
    @ApiOperation("个人信息更新")
    @PatchMapping("/info")
    public void updateProfile(@Valid @RequestBody EdpIamUserInfo userInfo) {
        // The body's id is overwritten with the principal's before validation, so any id the
        // client sends is ignored and both validateUser and updateUser act on the caller's own
        // record.
        userInfo.setId(principalService.getId());

        // updateUser is reached only if throwIf returns normally for the validation result.
        EdpOpException.throwIf(userOpsService.validateUser(userInfo));

        userOpsService.updateUser(userInfo);
    }

    /**
     * 更新个人密码。
     *
     * @param oldPwd 原密码
     * @param newPwd 新密码
     */
    @ApiOperation("个人密码修改")
    @PatchMapping("/pwd")
    void updatePassword(@RequestParam String oldPwd, @RequestParam String newPwd, HttpServletRequest request)
            throws ServletRequestBindingException {
        // Both passwords are taken from the form body (HttpPutFormContentFilter reads it for PATCH), not
        // from the URL, which access logs and histories keep; the check of oldPwd is left to the service.
        final MultiValueMap<String, String> query =
            UriComponentsBuilder.newInstance().query(request.getQueryString()).build().getQueryParams();
        // @RequestParam merges query-string and form values, so only the raw query string shows
        // where a value came from. Example: PATCH /pwd?newPwd=x is rejected even if the body also
        // carries both fields.
        if (query.containsKey("oldPwd") || query.containsKey("newPwd")) {
            throw new ServletRequestBindingException("[EDP-IAM] Passwords are taken from the request body.");
        }
        userOpsService.updatePassword(principalService.getId(), oldPwd, newPwd);
    }

}
