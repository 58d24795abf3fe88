package org.cyralio.lite.service.event;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.apache.rocketmq.spring.support.RocketMQHeaders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.support.MessageBuilder;
import org.cyralio.lite.service.data.event.BaseEvent;

/**
 * 基于RocketMq推送事件: sent synchronously to the event topic (topic:tag when the event has a
 * tag), with the event id as the message key.
 */
public class RocketMqEventPublisher implements EventPublisher {
  @Autowired
  private RocketMQTemplate rocketMQTemplate;

  @Override
  public void publish(BaseEvent<?> event) {
    String destination = StringUtils.isEmpty(event.getTag()) ? event.getTopic()
        : event.getTopic() + ":" + event.getTag();
    rocketMQTemplate.syncSend(destination, MessageBuilder.withPayload(JSON.toJSONString(event))
        .setHeader(RocketMQHeaders.KEYS, event.getEventId()).build());
  }
}
