package com.el.edp.sns.support.mongo;

import com.el.core.domain.PagingResult;
import com.el.edp.cds.api.java.EdpNameService;
import com.el.edp.sns.api.java.EdpSnsInboxPayload;
import com.el.edp.sns.api.java.EdpSnsInboxReader;
import com.el.edp.sns.api.java.EdpSnsInboxType;
import com.el.edp.sns.api.rest.EdpSnsInboxQuery;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

@RequiredArgsConstructor
public class EdpSnsInboxMongoReader implements EdpSnsInboxReader {

  private static final Logger log = LoggerFactory.getLogger(EdpSnsInboxMongoReader.class);

  private final MongoTemplate mongoTemplate;
  private final EdpNameService nameService;

  private Class<EdpSnsInboxMongoPayload> getEntityClass() {
    return EdpSnsInboxMongoPayload.class;
  }

  @Override
  public Map<EdpSnsInboxType, Long> countUnread(long reader, Stream<EdpSnsInboxType> types) {
    // One count query runs per type; a type that appears twice in the stream makes toMap throw
    // IllegalStateException.
    return types.collect(Collectors.toMap(type -> type, type -> EdpSnsInboxUnreadStatMongoQuery
        .builder()
        .type(type)
        .reader(reader)
        .build()
        .count(mongoTemplate)));
  }

  @Override
  public PagingResult<? extends EdpSnsInboxPayload> find(EdpSnsInboxQuery params) {
    PagingResult<EdpSnsInboxMongoPayload> result = EdpSnsInboxMongoQuery.builder()
        .params(params)
        .build()
        .paging(mongoTemplate, getEntityClass());

    // Names are filled in on the page rows in place before the result is returned.
    nameService.resolveNames(result.getRows());

    return result;
  }

  @Override
  public Optional<? extends EdpSnsInboxPayload> read(EdpSnsInboxType type,
      String messageId,
      long reader) {

    EdpSnsInboxMongoPayload message =
        mongoTemplate.findById(messageId, getEntityClass(), type.getStoreName());
    // An unknown id returns empty without writing anything.
    if (message == null) {
      return Optional.empty();
    }

    // The read time is stored under the reader's id in the "read" map; reading again overwrites it
    // with the current time.
    Update update = Update.update("read." + reader, Instant.now());
    // Only a broadcast message (empty "tos") or one addressed to this reader matches; otherwise
    // nothing is marked and empty is returned.
    Query query = Query
        .query(Criteria.where("_id").is(messageId)
            .orOperator(Criteria.where("tos").size(0),
                Criteria.where("tos").is(reader))
        );
    if (mongoTemplate.findAndModify(query, update, getEntityClass(), type.getStoreName()) == null) {
      return Optional.empty();
    }

    // This is the copy loaded before the update, so its "read" map lacks the entry just written.
    return Optional.of(nameService.resolveNames(message));
  }

}
