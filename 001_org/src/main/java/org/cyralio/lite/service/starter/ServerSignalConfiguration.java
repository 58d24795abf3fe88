/*
 * Registers a RedisServerSignalBroadcast bean only when Spring Data Redis is on the classpath and
 * a StringRedisTemplate bean exists. Ordering after RedisAutoConfiguration means that template
 * bean is already defined when the bean condition is evaluated. Without Redis, no broadcast bean
 * is created.
 */
package org.cyralio.lite.service.starter;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.cyralio.lite.service.broadcast.RedisServerSignalBroadcast;
import org.cyralio.lite.service.util.SafeLogUtil;

/**
 * 服务信号通信服务依赖
 */
@AutoConfiguration(after = RedisAutoConfiguration.class)
public class ServerSignalConfiguration {

    public ServerSignalConfiguration() {
        SafeLogUtil.log.info("初始化服务信号通信模块");
    }

    /**
     * Both conditions must hold. An application that excludes Redis auto-configuration and defines
     * no template of its own gets no broadcast bean.
     */
    @Bean
    @ConditionalOnClass(StringRedisTemplate.class)
    @ConditionalOnBean(StringRedisTemplate.class)
    public RedisServerSignalBroadcast redisServerSignalBroadcast() {
        return new RedisServerSignalBroadcast();
    }

}
