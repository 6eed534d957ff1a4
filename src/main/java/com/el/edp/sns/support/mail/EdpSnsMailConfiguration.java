/*
 * Registers the default mailer and mail service, each only if the application has not defined a
 * bean of that type. The mailer takes the JavaMailSender and user info resolver from the context.
 * The service wraps whichever mailer bean is registered, together with the admin id from the
 * application properties and the principal service.
 */
package com.el.edp.sns.support.mail;

import com.el.edp.EdpAppProperties;
import com.el.edp.iam.api.java.EdpIamPrincipalService;
import com.el.edp.sns.api.java.EdpSnsMailService;
import com.el.edp.sns.spi.java.EdpSnsMailer;
import com.el.edp.sns.spi.java.EdpSnsUserInfoResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.mail.javamail.JavaMailSender;

@Configuration
public class EdpSnsMailConfiguration {
  private static final Logger log = LoggerFactory.getLogger(EdpSnsMailConfiguration.class);

  @ConditionalOnMissingBean
  @Bean
  EdpSnsMailer edpSnsDefaultMailer(JavaMailSender mailSender,
      EdpSnsUserInfoResolver userInfoResolver) {
    log.info("[EDP-SNS] edpSnsDefaultMailer");
    return new EdpSnsDefaultMailer(mailSender, userInfoResolver);
  }

  @ConditionalOnMissingBean
  @Bean
  EdpSnsMailService edpSnsDefaultMailService(EdpSnsMailer mailer,
      EdpAppProperties appProperties,
      EdpIamPrincipalService principalService) {
    // Logs the admin id at startup, so the account used for admin mail can be checked from the
    // logs.
    log.info("[EDP-SNS] edpSnsDefaultMailService (admin: {})",
        appProperties.getAdmin());
    return new EdpSnsDefaultMailService(mailer, appProperties.getAdmin(), principalService);
  }

}
