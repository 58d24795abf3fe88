/*
 * Registers an event-handling aspect bean and up to three event publishers with Spring. The aspect
 * is always created. The two Redis publishers appear only when StringRedisTemplate is on the
 * classpath and registered as a bean, and the RocketMQ publisher only when RocketMQTemplate is.
 * Each publisher is built with a no-argument constructor, so this class passes it nothing; the
 * template conditions only decide whether it exists.
 */
package org.cyralio.lite.service.starter.event;

import org.apache.rocketmq.spring.autoconfigure.RocketMQAutoConfiguration;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.cyralio.lite.service.event.RedisBroadcastPublisher;
import org.cyralio.lite.service.event.RedisQueuePublisher;
import org.cyralio.lite.service.event.RocketMqEventPublisher;
import org.cyralio.lite.service.util.SafeLogUtil;

/**
 * 事件发布及监听配置
 *
 */
@AutoConfiguration(after = {RedisAutoConfiguration.class, RocketMQAutoConfiguration.class})
@SuppressWarnings({"PointlessBooleanExpression", "RedundantSuppression"})
public class EventPublisherConfiguration {
    public EventPublisherConfiguration() {
        SafeLogUtil.log.info("初始化事件推送");
    }

    // No condition guards the aspect, so it is registered even when none of the publishers below
    // is.
    @Bean
    public ApplicationEventAopInterceptor applicationEventAop() {
        SafeLogUtil.log.info("初始化事件处理切面");
        return new ApplicationEventAopInterceptor();
    }

    // Each publisher needs both the class on the classpath and a template bean. ConditionalOnBean
    // sees only beans registered before this class is processed, so this configuration is ordered
    // after the Redis and RocketMQ auto-configurations that define the templates.
    @Bean
    @ConditionalOnClass(StringRedisTemplate.class)
    @ConditionalOnBean(StringRedisTemplate.class)
    public RedisBroadcastPublisher redisBroadcastPublisher() {
        SafeLogUtil.log.info("初始化Redis广播推送");
        return new RedisBroadcastPublisher();
    }

    // Uses the same two conditions as the broadcast publisher, so the two Redis publishers are
    // always created or skipped together.
    @Bean
    @ConditionalOnClass(StringRedisTemplate.class)
    @ConditionalOnBean(StringRedisTemplate.class)
    public RedisQueuePublisher redisQueuePublisher() {
        SafeLogUtil.log.info("初始化Redis队列推送");
        return new RedisQueuePublisher();
    }

    // Independent of the Redis conditions: an application with both templates gets all three
    // publishers side by side.
    @Bean
    @ConditionalOnClass(RocketMQTemplate.class)
    @ConditionalOnBean(RocketMQTemplate.class)
    public RocketMqEventPublisher rocketMqEventPublisher() {
        SafeLogUtil.log.info("初始化RocketMq推送");
        return new RocketMqEventPublisher();
    }
}
