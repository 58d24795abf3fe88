/*
 * Stores values in Redis as fastjson strings that carry class names, with a read-through get that
 * loads a missing value through a caller-supplied getter and writes the result back. Every write
 * goes through getTimeout, which clamps the expiry and adds jitter.
 */
package org.cyralio.lite.service.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.cyralio.lite.common.util.NoneConstants;

@Slf4j
class RedisCacheHelper extends AbsCacheHelper {

  private final StringRedisTemplate redisTemplate;

  RedisCacheHelper(StringRedisTemplate redisTemplate, long expireIn) {
    super(expireIn);
    this.redisTemplate = redisTemplate;
  }

  /**
   * A timeout below 1 falls back to expireIn, and any other value is capped at 6,600,000 ms.
   * Jitter is the current millis modulo a quarter of the timeout, capped at 600,000 ms. For
   * example, a timeout of 1,000,000 gives a range of 250,000, so the result lies in
   * 1,000,000..1,249,999.
   */
  private long getTimeout(long timeout) {
    timeout = timeout < 1 ? expireIn : Math.min(timeout, 6_600_000);
    long randomRange = Math.min(timeout >>> 2, 600_000);
    return timeout + (System.currentTimeMillis() % randomRange);
  }

  @Override
  public void remove(String cacheKey) {
    this.redisTemplate.delete(cacheKey);
  }

  @Override
  public <T> void set(String cacheKey, T value, long timeout) {
    // A null value is written as an empty string, and get treats that as a miss, so the getter
    // runs again on the next read.
    String valueStr = value == null ? ""
        : JSON.toJSONString(value, SerializerFeature.WriteClassName);
    this.redisTemplate.opsForValue().set(cacheKey, valueStr, getTimeout(timeout),
        TimeUnit.MILLISECONDS);
  }

  @Override
@SuppressWarnings("unchecked")
public <T> T get(String cacheKey, String dataId, Function<String, T> getter, long timeout,boolean ignoreErr) {
    try {
      String valueStr = this.redisTemplate.opsForValue().get(cacheKey);
      T value = null;

      if (StringUtils.isNotEmpty(valueStr)) {
          // A stored none marker reads back as null; any other string is parsed with autotype so
          // the class name written by set is honoured.
          value = NoneConstants.isNone(valueStr) ? null : (T)JSON.parse(valueStr, Feature.SupportAutoType);
      } else if (getter != null && StringUtils.isNotEmpty(dataId)) {
        value = getter.apply(dataId);
        this.set(cacheKey, value, timeout);
      }
      return value;
    } catch (Throwable e) {
      log.error("", e);
      // Errors from Redis, parsing or the getter are logged, then swallowed as null only when
      // ignoreErr is set.
      if (ignoreErr) return null;
      else throw e;
    }
  }


}
