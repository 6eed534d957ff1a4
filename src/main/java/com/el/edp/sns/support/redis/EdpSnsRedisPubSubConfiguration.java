package com.el.edp.sns.support.redis;

import com.el.edp.EdpAppProperties;
import com.el.edp.sns.api.java.EdpSnsInboxPayload;
import com.el.edp.sns.spi.java.EdpSnsInboxNotifier;
import com.el.edp.sns.spi.java.EdpSnsInboxPayloadSerializer;
import com.el.edp.util.EdpJsonUtil;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.session.data.redis.config.annotation.web.http.RedisHttpSessionConfiguration;

/**
 * 平台也可以部署多个节点，当消息到达，需要通过 Redis 的订阅和广播功能，实现服务器节点之间的同步机制
 */
@AutoConfigureAfter({
    // Runs after Redis auto-configuration so the StringRedisTemplate and listener container beans
    // exist.
    RedisAutoConfiguration.class,
    RedisHttpSessionConfiguration.class})
@ConditionalOnProperty(prefix = "app", name = "scaled", havingValue = "true")
@Configuration
public class EdpSnsRedisPubSubConfiguration {

  private static final Logger log = LoggerFactory.getLogger(EdpSnsRedisPubSubConfiguration.class);

  private final EdpAppProperties appProperties;
  private final EdpSnsInboxPayloadSerializer payloadSerializer;
  private final StringRedisTemplate redisTemplate;

  public EdpSnsRedisPubSubConfiguration(final EdpAppProperties appProperties,
      final EdpSnsInboxPayloadSerializer payloadSerializer, final StringRedisTemplate redisTemplate) {
    this.appProperties = appProperties;
    this.payloadSerializer = payloadSerializer;
    this.redisTemplate = redisTemplate;
  }

  // Assumes the template's value serializer is a StringRedisSerializer; any other serializer
  // throws ClassCastException when a message arrives.
  private StringRedisSerializer getValueSerializer() {
    return (StringRedisSerializer) redisTemplate.getValueSerializer();
  }

  @Bean
  public EdpSnsInboxPublisher edpSnsPublisher(RedisMessageListenerContainer redisMessageListenerContainer,
      EdpSnsInboxNotifier notifier) {
    if (appProperties.isScaled()) {
      // All nodes of one program share a channel, e.g. progId "crm" gives "crm:sns:pubsub".
      String channelName = buildChannelName(appProperties);

      log.info("[EDP-SNS] notification pub/sub chnnel: {}", channelName);
      // Each node both subscribes to and publishes on the same channel.
      redisMessageListenerContainer
          .addMessageListener(createSubscriber(notifier), new ChannelTopic(channelName));

      return createPublisher(channelName);
    } else {
      return null;
    }
  }

  private String buildChannelName(EdpAppProperties appProperties) {
    return appProperties.getProgId() + ":sns:pubsub";
  }

  private EdpSnsInboxPublisher createPublisher(String channelName) {
    return payload -> {
      final String jsonPayload = payloadSerializer.serialize(payload);
      // The payload is serialized to its own JSON string first, then wrapped with the sender's
      // node id, so the envelope shape does not depend on the payload type.
      final String jsonEnvelope = EdpJsonUtil
          .toJsonOrThrow(new Envelope(appProperties.getNodeId(), jsonPayload));
      redisTemplate.convertAndSend(channelName, jsonEnvelope);
    };
  }

  private MessageListener createSubscriber(EdpSnsInboxNotifier notifier) {
    return (final Message message, final byte[] pattern) -> {
      final String jsonEnvelope = getValueSerializer().deserialize(message.getBody());
      // A malformed envelope throws inside the listener, and that message is not delivered.
      final Envelope envelope = EdpJsonUtil.fromJsonOrThrow(jsonEnvelope, Envelope.class);
      // Skips messages this node published, so it does not handle its own broadcast a second time.
      if (!appProperties.getNodeId().equals(envelope.node)) {
        EdpSnsInboxPayload payload = payloadSerializer.deserialize(envelope.json);
        log.debug("[EDP-SNS] INBOUND message: {}", payload);

        notifier.notify(payload);
      }
    };
  }

  // The no-args constructor is there so the envelope can be deserialized from JSON.
  @AllArgsConstructor
  @NoArgsConstructor
  private static class Envelope {

    private String node;
    private String json;
  }

}
