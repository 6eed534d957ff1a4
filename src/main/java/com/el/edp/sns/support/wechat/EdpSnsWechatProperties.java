/*
 * Holds the edp.sns.wechat settings and finds a backend URL for an inbox type by appending that
 * type's API path to the base service URL.
 */
package com.el.edp.sns.support.wechat;

import com.el.edp.sns.api.java.EdpSnsInboxType;

import java.util.Optional;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("edp.sns.wechat")
public class EdpSnsWechatProperties {

  private int connectTimeout;
  private String serviceUrl;
  private String todoApi;
  private String warnApi;

  public Optional<String> getBackendServiceUrl(EdpSnsInboxType type) {
    switch (type) {
      case INBOX_TODO:
        return Optional.of(serviceUrl + todoApi);
      case INBOX_WARN:
        return Optional.of(serviceUrl + warnApi);
      default:
        return Optional.empty();
    }
  }
}
