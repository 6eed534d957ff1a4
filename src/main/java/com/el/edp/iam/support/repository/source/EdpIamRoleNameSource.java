package com.el.edp.iam.support.repository.source;

import com.el.edp.cds.api.java.EdpNameSourceMeta;
import com.el.edp.cds.spi.java.EdpNameSource;
import com.el.edp.iam.spi.java.event.EdpIamRoleChangeEvent;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationListener;

@Slf4j
@RequiredArgsConstructor
public class EdpIamRoleNameSource implements EdpNameSource, ApplicationListener<EdpIamRoleChangeEvent> {

  private final EdpIamRoleMapper roleMapper;

  @Override
  public EdpNameSourceMeta getSourceMeta() {
    return EdpNameSourceMeta.of(EdpIamSources.CNS_IAM_ROLE);
  }

  @Override
  @Cacheable(cacheNames = EdpIamSources.CNS_IAM_ROLE, key = "#p0")
  public String resolveName(String code) {
    // When the mapper finds no name, the code itself is returned, and that fallback is cached like
    // a real name.
    return Optional.ofNullable(roleMapper.getRoleName(code)).orElse(code);
  }

  @Override
  @CacheEvict(cacheNames = EdpIamSources.CNS_IAM_ROLE, key = "#p0.change")
  public void onApplicationEvent(EdpIamRoleChangeEvent event) {
    log.info("[EDP-CDS] role name in cache was EVICTED: {}", event.getChange());
  }
}
