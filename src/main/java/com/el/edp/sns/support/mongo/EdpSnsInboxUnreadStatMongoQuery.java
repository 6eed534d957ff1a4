package com.el.edp.sns.support.mongo;

import com.el.edp.mongo.support.EdpMongoQuery;
import com.el.edp.sns.api.java.EdpSnsInboxType;

import lombok.Builder;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * Counts messages visible to the reader (broadcast or addressed to them) that have no read entry
 * for that reader.
 */
@Builder
@ToString
public class EdpSnsInboxUnreadStatMongoQuery extends EdpMongoQuery {

  private static final Logger log = LoggerFactory.getLogger(EdpSnsInboxUnreadStatMongoQuery.class);

  private EdpSnsInboxType type;
  private long reader;

  @Override
  public String getStoreName() {
    return type.getStoreName();
  }

  private void addRecipientsCriteria(Query query) {
    // An empty "tos" list means the message goes to everyone.
    query.addCriteria(new Criteria().orOperator(
        Criteria.where("tos").size(0),
        Criteria.where("tos").is(reader)
    ));
  }

  /**
   * 已读记录不存在，则为未读消息
   */
  private void addReadTimesCriteria(Query query) {
    query.addCriteria(Criteria.where("read." + reader).exists(false));
  }

  @Override
  protected Query buildQuery() {
    Query query = new Query();
    // Criteria added to one Query are ANDed: visible to the reader and not yet read.
    this.addRecipientsCriteria(query);
    this.addReadTimesCriteria(query);
    log.debug("[EDP-SNS] query: {}", query);
    return query;
  }

}
