/*
 * Registers a fallback user-info resolver built on the IAM user service and the OIDC mapper,
 * declared to be auto-configured after the IAM repository configuration that supplies them.
 */
package com.el.edp.sns.support.user;

import com.el.edp.iam.api.java.EdpIamUserOpsService;
import com.el.edp.iam.support.repository.EdpIamRepositoryConfiguration;
import com.el.edp.iam.support.repository.mapper.EdpIamOidcMapper;
import com.el.edp.sns.spi.java.EdpSnsUserInfoResolver;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
@AutoConfigureAfter({EdpIamRepositoryConfiguration.class})
public class EdpSnsUserInfoConfiguration {

  // The missing-bean condition lets any other resolver bean in the context replace this one; both
  // parameters must be resolvable as beans or the context fails to start.
  @Bean
  @ConditionalOnMissingBean
  EdpSnsUserInfoResolver edpSnsUserInfoDefaultResolver(
      EdpIamUserOpsService userService,
      EdpIamOidcMapper oidcMapper) {
    log.info("[EDP-SNS] edpSnsUserInfoDefaultResolver");

    return new EdpSnsUserInfoDefaultResolver(userService, oidcMapper);
  }
}
