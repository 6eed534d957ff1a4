/*
 * Turns on WebSocket support and registers a single notifier bean as the handler at the configured
 * entry path. That path accepts only the configured origin and adds a SockJS fallback. Both values
 * come from the bound edp.sns.ws properties.
 */
package com.el.edp.sns.support.websocket;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Slf4j
@EnableWebSocket
@Configuration
@RequiredArgsConstructor
@EnableConfigurationProperties({EdpSnsWebSocketProperties.class})
public class EdpSnsWebSocketConfiguration implements WebSocketConfigurer {

  private final EdpSnsWebSocketProperties webSocketProperties;

  @Bean
  EdpSnsWebSocketNotifier edpSnsWebSocketPusher() {
    log.info("[EDP-SNS] websocket message pusher");
    // registerWebSocketHandlers calls this method through the configuration proxy, so the handler
    // it registers is the same singleton that other beans receive.
    return new EdpSnsWebSocketNotifier();
  }

  @Override
  public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
    log.info("[EDP-SNS] websocket message handler: {}",
        webSocketProperties.getEntry());

    // The allow value is passed as a single origin string, and the handler path is used exactly as
    // written in the properties.
    registry
        .addHandler(edpSnsWebSocketPusher(), webSocketProperties.getEntry())
        .setAllowedOrigins(webSocketProperties.getAllow())
        .withSockJS();
  }

}
