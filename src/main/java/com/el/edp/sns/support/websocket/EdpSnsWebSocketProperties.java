/*
 * Binds the edp.sns.ws settings that give the WebSocket handler its path (entry) and its allowed
 * origin (allow).
 */
package com.el.edp.sns.support.websocket;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("edp.sns.ws")
public class EdpSnsWebSocketProperties {

  /**
   * 消息订阅入口，如 /ws
   */
  private String entry;

  /**
   * 允许接入的域
   */
  private String allow;

}
