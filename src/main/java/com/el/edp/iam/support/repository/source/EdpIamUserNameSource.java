/*
 * Resolves user id codes to user names through two layers: Spring's user-name cache around the
 * method and a static map checked inside it. A user change event evicts that id from both layers,
 * so a renamed user is looked up again on the next request.
 */
package com.el.edp.iam.support.repository.source;

import com.el.edp.cds.api.java.EdpNameSourceMeta;
import com.el.edp.cds.spi.java.EdpNameSource;
import com.el.edp.iam.spi.java.event.EdpIamUserChangeEvent;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationListener;

@Slf4j
@RequiredArgsConstructor
public class EdpIamUserNameSource implements EdpNameSource, ApplicationListener<EdpIamUserChangeEvent> {

  private final EdpIamUserMapper userMapper;
  // static user id -> user name cache, shared across instances
  private static Map<String, String> userCache= new ConcurrentHashMap<>();

  @Override
  public EdpNameSourceMeta getSourceMeta() {
    return EdpNameSourceMeta.of(EdpIamSources.CNS_IAM_USER);
  }

  @Override
  @Cacheable(cacheNames = EdpIamSources.CNS_IAM_USER, key = "#p0")
  public String resolveName(String code) {
    // A map hit returns before the code is parsed, so cached ids skip the database entirely.
    if(userCache.containsKey(code)){
      return userCache.get(code);
    }
    // The code must be a decimal long. Otherwise NumberFormatException propagates to the caller.
    long id = Long.parseLong(code);
    String name = userMapper.getUserName(id);
    // Blank names are not kept in the map, and the code is returned instead: "42" with no name
    // yields "42".
    if(StringUtils.isNotBlank(name)){
      userCache.put(code,name);
      return name;
    }else
    return code;
  }

  @Override
  @CacheEvict(cacheNames = EdpIamSources.CNS_IAM_USER, key = "#p0.change.toString()")
  public void onApplicationEvent(EdpIamUserChangeEvent event) {
    // Uses the same string form as the annotation key, so the static map and the Spring cache drop
    // the same id.
    userCache.remove(String.valueOf(event.getChange()));
    log.info("[EDP-CDS] user name in cache was EVICTED: {}", event.getChange());
  }
}
