/*
 * Lists the three tiers an EDP component can declare: user-defined, support and core.
 */
package com.el.edp.util.context;

/**
 * EDP组件的层次：核心组件，支持组件，用户定义组件
 */
public enum EdpBeanTier {

    TIER_USER("用户定义组件"),
    TIER_SUPP("架构支持组件"),
    TIER_CORE("架构基础组件");

    EdpBeanTier(String remark) {
    }
}
