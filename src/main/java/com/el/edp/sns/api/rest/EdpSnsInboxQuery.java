package com.el.edp.sns.api.rest;

import com.el.core.domain.PagingQuery;
import com.el.edp.sns.api.java.EdpSnsInboxType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Inbox query; type and reader are set by the API from the path and the current user.
 */
@ApiModel("站内消息查询条件")
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class EdpSnsInboxQuery extends PagingQuery {

  @ApiModelProperty("消息类型")
  private EdpSnsInboxType type;

  /**
   * Primitive, so it is 0 until the API sets the current user's id.
   */
  @ApiModelProperty("读者(用户ID)")
  private long reader;

  /**
   * False lists read and unread messages alike.
   */
  @ApiModelProperty("只查未读消息")
  private boolean unreadOnly;

}
