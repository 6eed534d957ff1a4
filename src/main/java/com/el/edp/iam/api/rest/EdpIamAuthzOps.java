/*
 * Exposes authorization management under /eds/ops/iam as thin REST endpoints that each pass a path
 * variable, query object or JSON body unchanged to the one injected EdpIamAuthzOpsService and
 * return its result. GET endpoints read domains, a domain's raabs, a raab's permissions, and the
 * raabs, navigations and roles linked to a role or user. PUT endpoints hand the set of codes in
 * the request body to the matching set method. The controller holds no state besides the service
 * reference and adds no checks of its own, so any validation or persistence is whatever the
 * service does.
 */
package com.el.edp.iam.api.rest;

import com.el.core.domain.PagingResult;
import com.el.edp.cds.spi.java.EdpDomain;
import com.el.edp.iam.api.java.EdpIamAuthzOpsService;
import com.el.edp.iam.api.java.EdpIamNavigation;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamPermEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRaabEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * EDP-IAM 权限设置服务。
 */
@Slf4j
@Api(tags = "[IAM-OPS] 权限管理服务")
@RestController
@RequestMapping("/eds/ops/iam")
@RequiredArgsConstructor
public class EdpIamAuthzOps {

    /**
     * Sole collaborator, injected through the Lombok-generated constructor for final fields; every
     * endpoint delegates to it.
     */
    private final EdpIamAuthzOpsService iamAuthzOpsService;

    /**
     * 获得领域清单。
     *
     * @return 领域清单
     */
    @ApiOperation("获取领域清单")
    @GetMapping("/domains")
    List<EdpDomain> getDomains() {
        return iamAuthzOpsService.getDomains();
    }

    /**
     * 获得领域能力。
     *
     * @param dcode 领域编号
     * @return 能力清单
     */
    @ApiOperation("获取领域能力清单")
    @GetMapping("/domains/{id}/raabs")
    List<EdpIamRaabEntity> getDomainRaabs(@PathVariable("id") String dcode) {
        // The path segment named id is bound to dcode, so the URL value is passed to the service
        // as a domain code, as a String and without checks.
        return iamAuthzOpsService.getDomainRaabs(dcode);
    }

    /**
     * 获得能力的许可。
     *
     * @param raabCode 能力编号
     * @return 许可清单
     */
    @ApiOperation("获取能力许可清单")
    @GetMapping("/raabs/{id}/perms")
    List<EdpIamPermEntity> getRaabPermissions(@PathVariable("id") String raabCode) {
        return iamAuthzOpsService.getRaabPermissions(raabCode);
    }

    /**
     * 查找能力清单。
     *
     * @param query 查询条件
     * @return 能力清单
     */
    @ApiOperation(value = "查找能力清单")
    @GetMapping("/raabs")
    PagingResult<EdpIamRaabEntity> findRaabs(EdpIamPayloads.RaabQuery query) {
        // No @RequestBody here, so Spring builds the RaabQuery from query-string parameters, and
        // the service's paging result is returned as is.
        return iamAuthzOpsService.findRaabs(query);
    }

    /**
     * 获取角色能力清单。
     *
     * @param roleCode 角色编号
     * @return 能力清单
     */
    @ApiOperation("获取角色能力清单")
    @GetMapping("/roles/{id}/raabs")
    Set<EdpIamRaabEntity> getRoleRaabs(@PathVariable("id") String roleCode) {
        return iamAuthzOpsService.getRoleRaabs(roleCode);
    }

    /**
     * 更新角色能力清单。
     *
     * @param roleCode  角色编号
     * @param raabCodes 能力编号
     */
    @ApiOperation("更新角色能力清单")
    @PutMapping("/roles/{id}/raabs")
    void setRoleRaabs(@PathVariable("id") String roleCode,
                      @RequestBody Set<String> raabCodes) {
        // The JSON array body is deserialized into a Set, so a duplicate code collapses to one
        // entry before it reaches the service; an empty array arrives as an empty set.
        iamAuthzOpsService.setRoleRaabs(roleCode, raabCodes);
    }

    /**
     * 获取角色导航清单。
     *
     * @param roleCode  角色编号
     * @return navigation list
     */
    @ApiOperation("获取角色导航清单(包含了完整的导航清单，通过`checked`来判断是否授权)")
    @GetMapping("/roles/{id}/navs")
    List<EdpIamNavigation> getRoleNavigations(@PathVariable("id") String roleCode) {
        // As the operation description states, the list holds all navigations and the checked flag
        // marks those granted to the role, so appearing in the list does not mean the role is
        // granted that navigation.
        return iamAuthzOpsService.getRoleNavigations(roleCode);
    }

    /**
     * 更新角色导航清单。
     *
     * @param roleCode  角色编号
     * @param navCodes  导航清单
     */
    @ApiOperation("更新角色导航清单")
    @PutMapping("/roles/{id}/navs")
    void setRoleNavigations(@PathVariable("id") String roleCode,
                            @RequestBody Set<String> navCodes) {
        iamAuthzOpsService.setRoleNavigations(roleCode, navCodes);
    }

    /**
     * 获得用户角色。
     *
     * @param userId 用户编号
     * @return 角色定义
     */
    @ApiOperation("获取用户角色清单")
    @GetMapping("/users/{id}/roles")
    Set<EdpIamRoleEntity> getUserRoles(@PathVariable("id") long userId) {
        // userId is a primitive long, so a non-numeric path segment fails binding and the service
        // is never called.
        return iamAuthzOpsService.getUserRoles(userId);
    }

    /**
     * 设置用户角色。
     *
     * @param userId    用户编号
     * @param roleCodes 角色编号
     */
    @ApiOperation("更新用户角色清单")
    @PutMapping("/users/{id}/roles")
    void setUserRoles(@PathVariable("id") long userId,
                      @RequestBody Set<String> roleCodes) {
        // The body is handled as in setRoleRaabs: a JSON array of role codes deserialized into a
        // set, so duplicates collapse to one entry.
        iamAuthzOpsService.setUserRoles(userId, roleCodes);
    }

    /**
     * 获得用户额外能力。
     *
     * @param userId 用户编号
     * @return 能力定义
     */
    @ApiOperation("获取用户额外能力清单")
    @GetMapping("/users/{id}/raabs")
    Set<EdpIamRaabEntity> getUserRaabs(@PathVariable("id") long userId) {
        return iamAuthzOpsService.getUserRaabs(userId);
    }

    /**
     * 设置用户额外能力。
     *
     * @param userId    用户编号
     * @param raabCodes 能力编号
     */
    @ApiOperation("更新用户额外能力清单")
    @PutMapping("/users/{id}/raabs")
    void setUserRaabs(@PathVariable("id") long userId,
                      @RequestBody Set<String> raabCodes) {
        // Same body handling as setUserRoles, with raab codes in place of role codes.
        iamAuthzOpsService.setUserRaabs(userId, raabCodes);
    }

}
