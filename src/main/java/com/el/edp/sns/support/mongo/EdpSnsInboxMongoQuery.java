/*
 * Adapts an inbox request to the Mongo query base class: the store name, paging and sort come from
 * the request, and buildQuery picks messages for one reader. A message matches when its "tos" list
 * is empty or contains the reader, and with unreadOnly it must also lack a read entry for that
 * reader.
 */
package com.el.edp.sns.support.mongo;

import com.el.edp.mongo.support.EdpMongoQuery;
import com.el.edp.sns.api.rest.EdpSnsInboxQuery;

import lombok.Builder;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.util.StringUtils;

/**
 * Messages addressed to the reader (or to everyone), newest first unless a sort field is given.
 */
@Builder
@ToString
public class EdpSnsInboxMongoQuery extends EdpMongoQuery {

  private static final Logger log = LoggerFactory.getLogger(EdpSnsInboxMongoQuery.class);

  private EdpSnsInboxQuery params;

  @Override
  public String getStoreName() {
    return params.getType().getStoreName();
  }

  @Override
  public int getOffset() {
    return params.getOffset();
  }

  @Override
  public int getLimit() {
    return params.getLimit();
  }

  @Override
  public String getSortBy() {
    // A blank sortBy falls back to "_id". getSortDirection tests the same condition, so the
    // request's direction is used only together with its own sort field, and "_id" always runs
    // descending.
    return StringUtils.hasText(params.getSortBy()) ? params.getSortBy() : "_id";
  }

  @Override
  public Sort.Direction getSortDirection() {
    return StringUtils.hasText(params.getSortBy()) ? params.getSortDirection() : Sort.Direction.DESC;
  }

  @Override
  protected Query buildQuery() {
    Query query = new Query();
    // An empty "tos" list matches every reader, so such a message shows in each reader's inbox.
    query.addCriteria(new Criteria().orOperator(
        Criteria.where("tos").size(0),
        Criteria.where("tos").is(params.getReader())
    ));
    if (params.isUnreadOnly()) {
      // The read map is keyed by reader id, so the dotted path "read.<reader>" is absent exactly
      // when this reader has no read time stored.
      query.addCriteria(Criteria.where("read." + params.getReader()).exists(false));
    }
    log.debug("[EDP-SNS] query: {}", query);
    return query;
  }

}
