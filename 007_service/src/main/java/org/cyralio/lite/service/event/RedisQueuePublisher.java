package org.cyralio.lite.service.event;

import com.alibaba.fastjson.JSON;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.cyralio.lite.service.data.event.BaseEvent;

/**
 * 基于redis队列推送事件: the event is pushed onto the list named by the event topic, so one
 * consumer takes it.
 */
public class RedisQueuePublisher implements EventPublisher {
  @Autowired
  private StringRedisTemplate redisTemplate;

  /**
   * LPUSH of the JSON form; a consumer pops from the right end (RPOP/BRPOP) to read in order.
   */
  @Override
  public void publish(BaseEvent<?> event) {
    redisTemplate.opsForList().leftPush(event.getTopic(), JSON.toJSONString(event));
  }
}
