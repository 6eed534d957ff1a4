/*
 * REST endpoints over the inbox reader for the signed-in user: unread counts, a paged query and
 * reading one message. The reader id always comes from the principal service, and any reader value
 * a client puts in the query is overwritten before the search runs.
 */
package com.el.edp.sns.api.rest;

import com.el.core.domain.PagingResult;
import com.el.edp.iam.api.java.EdpIamPrincipalService;
import com.el.edp.sns.api.java.EdpSnsInboxPayload;
import com.el.edp.sns.api.java.EdpSnsInboxReader;
import com.el.edp.sns.api.java.EdpSnsInboxType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Inbox of the current user, who is always the reader.
 */
@Api(tags = "[SNS-API] 站内消息服务")
@RestController
@RequestMapping("/eds/api/sns")
@RequiredArgsConstructor
public class EdpSnsInboxApi {

  private final EdpSnsInboxReader inboxReader;

  private final EdpIamPrincipalService principalService;

  @ApiOperation("各类型未读消息数")
  @GetMapping("/inbox/unread")
  Map<EdpSnsInboxType, Long> countUnread() {
    // All inbox types are requested, so the result can hold a count for each kind.
    return inboxReader.countUnread(principalService.getId(), Stream.of(EdpSnsInboxType.values()));
  }

  @ApiOperation("消息查询")
  @GetMapping("/inbox/{type}")
  PagingResult<? extends EdpSnsInboxPayload> findMessages(@PathVariable("type") EdpSnsInboxType type,
      EdpSnsInboxQuery query) {
    // Type and reader are set after request binding, replacing any query parameters of the same
    // name.
    query.setType(type);
    query.setReader(principalService.getId());
    return inboxReader.find(query);
  }

  @ApiOperation("读取消息(记为已读)")
  @GetMapping("/inbox/{type}/{id}")
  ResponseEntity<EdpSnsInboxPayload> readMessage(@PathVariable("type") EdpSnsInboxType type,
      @PathVariable("id") String id) {
    // An unknown id answers 404; a found message is returned with 200 after the reader records
    // this user's reading.
    return inboxReader.read(type, id, principalService.getId())
        .<ResponseEntity<EdpSnsInboxPayload>>map(ResponseEntity::ok)
        .orElseGet(() -> ResponseEntity.notFound().build());
  }

}
