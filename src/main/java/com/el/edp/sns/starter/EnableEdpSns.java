/*
 * Meta-annotation that switches on the SNS module. Placing it on a configuration class enables
 * Mongo support and imports the user-info, WebSocket, Mongo, Redis pub/sub, inbox and mail
 * configurations. Because it is @Inherited, subclasses of an annotated class pick it up too.
 * WeChat support is not in this list and needs its separate annotation.
 */
package com.el.edp.sns.starter;

import com.el.edp.mongo.starter.EdpEnableMongo;
import com.el.edp.sns.support.inbox.EdpSnsInboxConfiguration;
import com.el.edp.sns.support.mail.EdpSnsMailConfiguration;
import com.el.edp.sns.support.mongo.EdpSnsMongoConfiguration;
import com.el.edp.sns.support.redis.EdpSnsRedisPubSubConfiguration;
import com.el.edp.sns.support.user.EdpSnsUserInfoConfiguration;
import com.el.edp.sns.support.websocket.EdpSnsWebSocketConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@EdpEnableMongo
@Import({
    EdpSnsUserInfoConfiguration.class,
    EdpSnsWebSocketConfiguration.class,
    EdpSnsMongoConfiguration.class,
    EdpSnsRedisPubSubConfiguration.class,
    EdpSnsInboxConfiguration.class,
    EdpSnsMailConfiguration.class
})
public @interface EnableEdpSns {

}
