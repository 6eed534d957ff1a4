/*
 * Settings bound from the edp.sfs prefix, with Lombok supplying the accessors, equals and
 * toString.
 */
package com.el.edp.sfs.starter;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("edp.sfs")
@Data
public class EdpSfsProperties {
  private static final Logger log = LoggerFactory.getLogger(EdpSfsProperties.class);

  private String repoRootPath;

  private String tempRootPath;

  /**
   * Seconds a pack id stays in Redis. The default of 300 is five minutes.
   */
  private int packIdDuration = 300;

  private String serverEndpoint = "";
}
