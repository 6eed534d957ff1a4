package com.el.edp.sns.support.mongo;

import com.el.edp.cds.api.java.EdpNameService;
import com.el.edp.sns.api.java.EdpSnsInboxReader;
import com.el.edp.sns.spi.java.EdpSnsInboxStorer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;

@Configuration
public class EdpSnsMongoConfiguration {

  private static final Logger log = LoggerFactory.getLogger(
      EdpSnsMongoConfiguration.class);

  /**
   * ConditionalOnMissingBean lets an application-defined storer or reader replace these
   * Mongo-backed ones.
   */
  @Bean
  @ConditionalOnMissingBean
  EdpSnsInboxStorer edpSnsInboxStorer(MongoTemplate mongoTemplate) {
    log.info("[EDP-SNS] edpSnsInboxStorer");
    return new EdpSnsInboxMongoStorer(mongoTemplate);
  }

  @Bean
  @ConditionalOnMissingBean
  EdpSnsInboxReader edpSnsInboxReader(MongoTemplate mongoTemplate, EdpNameService nameService) {
    log.info("[EDP-SNS] edpSnsInboxReader");
    return new EdpSnsInboxMongoReader(mongoTemplate, nameService);
  }

}
