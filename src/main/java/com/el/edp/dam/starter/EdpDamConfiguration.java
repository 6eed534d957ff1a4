/*
 * Spring configuration, applied after MyBatis auto-configuration, that wires the data-access
 * beans. It provides a named-parameter JDBC template and tenant and user id resolvers. It adds a
 * column valuator built on those resolvers, a DML reformer factory fed by the template and a
 * valuator, and query and command interceptors sharing an SQL reformer. A batch service runs on
 * the MyBatis session factory. The tenant and user resolvers step aside when the application
 * defines its own.
 */
package com.el.edp.dam.starter;

import com.el.edp.dam.support.EdpDamBatchService;
import com.el.edp.dam.support.EdpDamBatchServiceImpl;
import com.el.edp.dam.support.EdpDamColumnValuator;
import com.el.edp.dam.support.EdpDamDmlReformerFactory;
import com.el.edp.dam.support.EdpDamFixedTidResolver;
import com.el.edp.dam.support.EdpDamSimpleColumnValuator;
import com.el.edp.dam.support.EdpDamSqlReformer;
import com.el.edp.dam.support.EdpDamTidResolver;
import com.el.edp.dam.support.EdpDamUidResolver;
import com.el.edp.dam.support.mybatis.interceptor.EdpDamCommandInterceptor;
import com.el.edp.dam.support.mybatis.interceptor.EdpDamQueryInterceptor;
import com.el.edp.iam.api.java.EdpIamPrincipalService;
import com.el.edp.iam.support.repository.account.EdpIamPrincipal;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@AutoConfigureAfter({MybatisAutoConfiguration.class})
@EnableTransactionManagement
@Configuration
public class EdpDamConfiguration {

  private static final Logger log = LoggerFactory.getLogger(EdpDamConfiguration.class);

  // Tenant id given to the fixed resolver when no other EdpDamTidResolver bean exists.
  private static final long TENANT_ID = 1L;

  // This bean has no missing-bean condition, so it is registered even when the application defines
  // its own NamedParameterJdbcTemplate.
  @Bean
  NamedParameterJdbcTemplate namedParameterJdbcTemplate(DataSource dataSource) {

    log.info("[EDP-DAM] namedParameterJdbcTemplate");

    return new NamedParameterJdbcTemplate(dataSource);
  }

  // With no type argument, ConditionalOnMissingBean checks for a bean of the method's return type,
  // EdpDamTidResolver.
  @Bean
  @ConditionalOnMissingBean
  EdpDamTidResolver edpDamTidResolver() {

    log.info("[EDP-DAM] edpDamFixedTidResolver (tid: {})", TENANT_ID);

    return new EdpDamFixedTidResolver(TENANT_ID);
  }

  @ConditionalOnMissingBean(EdpDamUidResolver.class)
  @Bean
  EdpDamUidResolver edpDamUidResolver(ApplicationContext applicationContext) {

    log.info("[EDP-DAM] edpDamUidResolver");

    // The lookup happens inside the lambda on each call, and so does this catch: without an
    // EdpIamPrincipalService the id is the daemon's.
    return () -> {
      try {
        return applicationContext.getBean(EdpIamPrincipalService.class).getId();
      } catch (NoSuchBeanDefinitionException e) {
        return EdpIamPrincipal.DAEMON_PRINCIPAL.getId();
      }
    };
  }

  // Takes whichever tenant and user resolver beans the context holds, so an application's own
  // resolvers replace the defaults here too.
  @Bean
  EdpDamSimpleColumnValuator edpDamSimpleColumnValuator(
      EdpDamTidResolver tidResolver, EdpDamUidResolver uidResolver) {

    log.info("[EDP-DAM] edpDamSimpleColumnValuator");

    return new EdpDamSimpleColumnValuator(tidResolver, uidResolver);
  }

  @Bean
  EdpDamDmlReformerFactory edpDamDmlReformer(NamedParameterJdbcTemplate jdbcTemplate,
      EdpDamColumnValuator columnValuator) {

    log.info("[EDP-DAM] edpDamDmlReformer");

    return new EdpDamDmlReformerFactory(jdbcTemplate, columnValuator);
  }

  // Both interceptors need an EdpDamSqlReformer bean, which no method in this class declares; the
  // context has to supply it.
  @Bean
  EdpDamQueryInterceptor edpDamQueryInterceptor(
      EdpDamSqlReformer sqlReformer) {

    log.info("[EDP-DAM] edpDamQueryInterceptor");

    return new EdpDamQueryInterceptor(sqlReformer);
  }

  @Bean
  EdpDamCommandInterceptor edpDamCommandInterceptor(EdpDamSqlReformer sqlReformer) {

    log.info("[EDP-DAM] edpDamCommandInterceptor");

    return new EdpDamCommandInterceptor(sqlReformer);
  }

  // Needs the SqlSessionFactory that MyBatis auto-configuration provides; the AutoConfigureAfter
  // ordering on the class puts that configuration first.
  @Bean
  EdpDamBatchService edpDamBatchService(SqlSessionFactory sessionFactory) {

    log.info("[EDP-DAM] edpDamBatchService");

    return new EdpDamBatchServiceImpl(sessionFactory);
  }
}
