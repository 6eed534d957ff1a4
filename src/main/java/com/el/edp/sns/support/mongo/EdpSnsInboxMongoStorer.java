package com.el.edp.sns.support.mongo;

import com.el.edp.sns.api.java.EdpSnsInboxPayload;
import com.el.edp.sns.spi.java.EdpSnsInboxStorer;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;

@RequiredArgsConstructor
public class EdpSnsInboxMongoStorer implements EdpSnsInboxStorer {

  private static final Logger log = LoggerFactory.getLogger(EdpSnsInboxMongoStorer.class);

  private final MongoTemplate mongoTemplate;

  @Override
  public void save(EdpSnsInboxPayload payload) {
    // Each inbox type has its own collection; insert does not overwrite, so a duplicate id fails.
    mongoTemplate.insert(payload, payload.getType().getStoreName());
  }

}
