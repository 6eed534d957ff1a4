package com.el.edp;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from the "app" prefix; admin is a user ID and defaults to 0 when unset.
 */
@ConfigurationProperties("app")
@Data
public class EdpAppProperties {
  private String progId; // 应用 ID
  private String nodeId; // 节点 ID
  private boolean scaled; // 是否集群模式进行部署
  private long admin; // 管理员用户 ID
}
