package com.el.edp.sns.support.wechat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Reply of the WeChat proxy backend; only logged.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EdpSnsWechatResult {

  /**
   * Primitive, so a reply without errcode reads as 0.
   */
  private int errcode;

  private String errmsg;

}
