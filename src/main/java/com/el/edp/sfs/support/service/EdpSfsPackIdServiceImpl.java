/*
 * Keeps pack ids in Redis. generatePackId draws a random number and stores the zip path as a
 * string under a key built from the application's prog id, expiring after duration seconds.
 * getPackFile reads the same key and yields empty once the entry has expired or was never set.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.EdpAppProperties;
import com.el.edp.util.EdpWebUtil;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import org.springframework.data.redis.core.RedisTemplate;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class EdpSfsPackIdServiceImpl implements EdpSfsPackIdService {

  long duration;

  EdpAppProperties appProperties;

  RedisTemplate<Object, Object> redisTemplate;

  @Override
  public long generatePackId(Path zipFile) {
    long packId = EdpWebUtil.generateSafeRandomNumber();
    redisTemplate.boundValueOps(toPackKey(packId))
        .set(zipFile.toString(), duration, TimeUnit.SECONDS);
    return packId;
  }

  private String toPackKey(long packId) {
    // For example, prog id "app" and pack id 42 give the key "app:sfs:pack-id:42", so ids from
    // different applications sharing one Redis do not collide.
    return appProperties.getProgId() + ":sfs:pack-id:" + packId;
  }

  @Override
  public Optional<String> getPackFile(long packId) {
    // The cast holds for values written by generatePackId, which stores the path as a String.
    return Optional.ofNullable((String) redisTemplate.boundValueOps(toPackKey(packId)).get());
  }

}
