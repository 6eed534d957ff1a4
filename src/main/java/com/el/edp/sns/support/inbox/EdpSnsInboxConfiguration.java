/*
 * Registers default inbox beans unless the application defines its own: a pusher wrapping the
 * notifier bean, and a serializer that parses JSON into inbox payloads. It component-scans the
 * package of the inbox REST API, so those API classes are registered together with these defaults.
 */
package com.el.edp.sns.support.inbox;

import com.el.edp.sns.api.java.EdpSnsInboxPayload;
import com.el.edp.sns.api.java.EdpSnsInboxPusher;
import com.el.edp.sns.api.rest.EdpSnsInboxApi;
import com.el.edp.sns.spi.java.EdpSnsInboxNotifier;
import com.el.edp.sns.spi.java.EdpSnsInboxPayloadSerializer;
import com.el.edp.sns.support.websocket.EdpSnsWebSocketConfiguration;
import com.el.edp.util.EdpJsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@AutoConfigureAfter({EdpSnsWebSocketConfiguration.class})
@ComponentScan(basePackageClasses = EdpSnsInboxApi.class)
@Configuration
public class EdpSnsInboxConfiguration {
  private static final Logger log = LoggerFactory.getLogger(EdpSnsInboxConfiguration.class);

  @Bean
  @ConditionalOnMissingBean
  EdpSnsInboxPusher edpSnsInboxDefaultPusher(EdpSnsInboxNotifier notifier) {
    log.info("[EDP-SNS] edpSnsInboxDefaultPusher");
    return new EdpSnsInboxDefaultPusher(notifier);
  }

  @Bean
  @ConditionalOnMissingBean
  EdpSnsInboxPayloadSerializer edpSnsInboxPayloadSerializer() {
    log.info("[EDP-SNS] edpSnsInboxPayloadSerializer");
    // The lambda implements the serializer's single method, mapping a JSON string to an
    // EdpSnsInboxPayload through the shared JSON utility.
    return json -> EdpJsonUtil.fromJsonOrThrow(json, EdpSnsInboxPayload.class);
  }

}
