/*
 * Binds the edp.sns.wechat properties and exposes a proxy pusher built from them and a
 * RestTemplate taken from the context.
 */
package com.el.edp.sns.support.wechat;

import com.el.edp.sns.api.java.EdpSnsWechatPusher;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Configuration
@EnableConfigurationProperties({
    EdpSnsWechatProperties.class
})
public class EdpSnsWechatConfiguration {

  // There is no missing-bean condition, and a RestTemplate bean must already exist; the whole
  // properties object, URLs included, is logged at startup.
  @Bean
  EdpSnsWechatPusher edpSnsProxyWechatPusher(
      RestTemplate restTemplate,
      EdpSnsWechatProperties wechatProperties) {

    log.info("[EDP-SNS] edpSnsProxyWechatPusher: {}", wechatProperties);

    return new EdpSnsProxyWechatPusher(restTemplate, wechatProperties);
  }
}
