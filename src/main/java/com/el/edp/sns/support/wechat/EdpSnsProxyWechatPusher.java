/*
 * Forwards inbox payloads to an HTTP backend by POSTing each one to a URL chosen by its type, then
 * logs the URL with the parsed result.
 */
package com.el.edp.sns.support.wechat;

import com.el.edp.sns.api.java.EdpSnsInboxPayload;
import com.el.edp.sns.api.java.EdpSnsWechatPusher;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.client.RestTemplate;

@Slf4j
@RequiredArgsConstructor
public class EdpSnsProxyWechatPusher implements EdpSnsWechatPusher {

  private final RestTemplate template;
  private final EdpSnsWechatProperties wechatProperties;

  @Override
  public void push(EdpSnsInboxPayload payload) {
    // A type with no mapped URL yields empty, so no request is sent; any exception from
    // postForObject reaches the caller.
    wechatProperties.getBackendServiceUrl(payload.getType())
        .ifPresent(url -> {
          final EdpSnsWechatResult result =
              template.postForObject(url, payload, EdpSnsWechatResult.class);
          log.info("[EDP-SNS] call wechat backend repository: {} ({})", url, result);
        });
  }
}
