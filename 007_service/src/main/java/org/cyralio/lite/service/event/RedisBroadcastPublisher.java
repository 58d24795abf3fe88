package org.cyralio.lite.service.event;

import com.alibaba.fastjson.JSON;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.cyralio.lite.service.data.event.BaseEvent;

/**
 * 基于redis广播推送事件: every subscriber of the channel named by the event topic receives it.
 */
public class RedisBroadcastPublisher implements EventPublisher {
  @Autowired
  private StringRedisTemplate redisTemplate;

  /**
   * Payload is the JSON form of the event.
   */
  @Override
  public void publish(BaseEvent<?> event) {
    redisTemplate.convertAndSend(event.getTopic(), JSON.toJSONString(event));
  }
}
