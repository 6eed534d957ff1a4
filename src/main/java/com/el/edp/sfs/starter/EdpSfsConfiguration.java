/*
 * Registers the storage service's beans in a Spring context and binds EdpSfsProperties from the
 * "edp.sfs" prefix. It also scans for MyBatis mappers in EdpSfsMapper's package and for components
 * in EdpSfsApi's package. The properties feed three beans: the client, the directory service
 * (temporary and repository root paths) and the pack-id service (expiry in seconds). The temp
 * cleaner takes its root path from the directory service bean, so the two always use the same
 * temporary directory. The repo service (mapper-backed) and the file service (no dependencies) are
 * combined into EdpSfsService.
 */
package com.el.edp.sfs.starter;

import com.el.edp.EdpAppProperties;
import com.el.edp.dam.starter.EdpDamConfiguration;
import com.el.edp.dam.support.EdpDamTidResolver;
import com.el.edp.sfs.api.java.EdpSfsClient;
import com.el.edp.sfs.api.rest.EdpSfsApi;
import com.el.edp.sfs.support.mapper.EdpSfsMapper;
import com.el.edp.sfs.support.service.EdpSfsDirectoryService;
import com.el.edp.sfs.support.service.EdpSfsDirectoryServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsFileService;
import com.el.edp.sfs.support.service.EdpSfsFileServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsNetworkService;
import com.el.edp.sfs.support.service.EdpSfsNetworkServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsPackIdService;
import com.el.edp.sfs.support.service.EdpSfsPackIdServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsRepoService;
import com.el.edp.sfs.support.service.EdpSfsRepoServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsService;
import com.el.edp.sfs.support.service.EdpSfsServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsTempCleaner;
import com.el.edp.sfs.support.service.client.EdpSfsClientImpl;
import com.el.edp.web.EdpWebClientConfiguration;
import com.el.edp.web.EdpWebClientProperties;
import com.el.edp.web.EdpWebSecurityConfiguration;
import com.el.edp.web.EdpWebSecuritySigner;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * The ordering takes effect only when this class is loaded as auto-configuration. When it is
 * brought in through EnableEdpSfs, the import decides the order instead.
 */
@AutoConfigureAfter({
    EdpDamConfiguration.class,
    EdpWebClientConfiguration.class,
    EdpWebSecurityConfiguration.class,
})
@MapperScan(basePackageClasses = EdpSfsMapper.class)
@ComponentScan(basePackageClasses = EdpSfsApi.class)
@Configuration
@EnableConfigurationProperties(EdpSfsProperties.class)
public class EdpSfsConfiguration {
  private static final Logger log = LoggerFactory.getLogger(EdpSfsConfiguration.class);

  @Bean
  EdpSfsClient edpSfsClient(EdpWebClientProperties webClientProperties,
      EdpDamTidResolver tidResolver,
      EdpSfsProperties sfsProperties,
      RestTemplate restTemplate,
      EdpWebSecuritySigner securitySigner) {
    // Lombok's @Data toString prints every property, so this line also logs both root paths and
    // the server endpoint.
    log.info("[EDP-SFS] edpSfsClient: {}", sfsProperties);
    return new EdpSfsClientImpl(webClientProperties, tidResolver,
        sfsProperties, restTemplate, securitySigner);
  }

  @Bean
  EdpSfsRepoService edpSfsRepoService(EdpSfsMapper sfsMapper) {
    log.info("[EDP-SFS] edpSfsRepoService");
    return new EdpSfsRepoServiceImpl(sfsMapper);
  }

  @Bean
  EdpSfsFileService edpSfsFileService() {
    log.info("[EDP-SFS] edpSfsFileService");
    return new EdpSfsFileServiceImpl();
  }

  @Bean
  EdpSfsService edpSfsService(EdpSfsRepoService repoService, EdpSfsFileService fileService) {
    log.info("[EDP-SFS] edpSfsService");
    return new EdpSfsServiceImpl(repoService, fileService);
  }

  @Bean
  EdpSfsDirectoryService edpSfsDirectoryService(EdpSfsProperties sfsProperties) {
    log.info("[EDP-SFS] edpSfsDirectoryService: {}", sfsProperties);
    String tempRootPath = sfsProperties.getTempRootPath();
    String repoRootPath = sfsProperties.getRepoRootPath();
    return new EdpSfsDirectoryServiceImpl(tempRootPath, repoRootPath);
  }

  @Bean
  EdpSfsTempCleaner edpSfsTempCleaner(JdbcTemplate jdbcTemplate,
      EdpSfsDirectoryService directoryService) {
    log.info("[EDP-SFS] edpSfsTempCleaner");
    // The path comes from the directory service bean rather than straight from the properties, so
    // the cleaner works on the directory where temporary items are actually placed.
    return new EdpSfsTempCleaner(jdbcTemplate, directoryService.getTempRootPath());
  }

  // The bean is registered under the name edpSfsTokenService, not under the type's name. Anything
  // that looks it up by name must use that name.
  @Bean
  EdpSfsNetworkService edpSfsTokenService(RestTemplate restTemplate) {
    log.info("[EDP-SFS] edpSfsTokenService");
    return new EdpSfsNetworkServiceImpl(restTemplate);
  }

  @Bean
  EdpSfsPackIdService edpSfsPackIdService(EdpSfsProperties sfsProperties,
      EdpAppProperties appProperties, RedisTemplate<Object, Object> redisTemplate) {
    // The value is in seconds and defaults to 300 from the properties. The int is widened to long
    // by the implementation's constructor.
    int duration = sfsProperties.getPackIdDuration();
    log.info("[EDP-SFS] edpSfsPackIdService (timeout: {} s)", duration);
    return new EdpSfsPackIdServiceImpl(duration, appProperties, redisTemplate);
  }
}
