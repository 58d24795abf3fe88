package org.cyralio.lite.service.cache;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * CacheHelper 基类，持有默认过期时间；{@link #ofRedis} 是程序拿到 CacheHelper 的入口。
 */
public abstract class AbsCacheHelper implements CacheHelper {

  /**
   * 默认过期时间（单位：毫秒）
   */
  protected final long expireIn;

  protected AbsCacheHelper(long expireIn) {
    this.expireIn = expireIn;
  }

  @Override
  public long getExpireIn() {
    return expireIn;
  }

  /**
   * 基于 StringRedisTemplate 的缓存，值以 JSON（带类型名）存储。
   *
   * @param redisTemplate redis模板
   * @param expireIn      默认过期时间（单位：毫秒）
   * @return CacheHelper
   */
  public static CacheHelper ofRedis(StringRedisTemplate redisTemplate, long expireIn) {
    return new RedisCacheHelper(redisTemplate, expireIn);
  }
}
