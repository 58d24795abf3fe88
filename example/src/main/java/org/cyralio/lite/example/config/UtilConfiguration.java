package org.cyralio.lite.example.config;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.cyralio.lite.service.cache.AbsCacheHelper;
import org.cyralio.lite.service.cache.CacheHelper;

/**
 * The application's part for the service utilities: a Redisson client on the same Redis (LockUtil
 * then locks across instances) and a CacheHelper over the StringRedisTemplate.
 */
@Configuration
public class UtilConfiguration {

    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(RedisProperties redis) {
        Config config = new Config();
        config.useSingleServer().setAddress("redis://" + redis.getHost() + ":" + redis.getPort());
        return Redisson.create(config);
    }

    /**
     * Cached values live 30 minutes (plus jitter) unless a call names another timeout.
     */
    @Bean
    public CacheHelper cacheHelper(StringRedisTemplate redisTemplate) {
        return AbsCacheHelper.ofRedis(redisTemplate, 1_800_000L);
    }
}
