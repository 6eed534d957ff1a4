package com.el.edp.sns.api.java;

import com.el.core.domain.PagingResult;
import com.el.edp.sns.api.rest.EdpSnsInboxQuery;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Read side of the inbox, always on behalf of one reader (user id).
 */
public interface EdpSnsInboxReader {

  /**
   * One count for each type in the stream, which is consumed once.
   */
  Map<EdpSnsInboxType, Long> countUnread(long reader, Stream<EdpSnsInboxType> types);

  /**
   * The query must carry a type and a reader; the API sets both.
   */
  PagingResult<? extends EdpSnsInboxPayload> find(EdpSnsInboxQuery query);

  /**
   * Empty when no message has this id; a recipient's reading time is recorded.
   */
  Optional<? extends EdpSnsInboxPayload> read(EdpSnsInboxType type, String messageId, long reader);

}
