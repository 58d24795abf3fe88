package org.cyralio.lite.service.data.event;

import java.io.Serializable;

import org.cyralio.lite.common.util.IdUtil;

/**
 * 业务事件: the payload plus where it goes. The topic names the Redis channel, the Redis list or
 * the RocketMQ topic, depending on the publisher; the tag is the RocketMQ tag. Consumers drop
 * repeats by eventId.
 */
public class BaseEvent<T> implements NoRepeatEvent, Serializable {
    private static final long serialVersionUID = 20240521093012L;

    // 事件id
    private String eventId;

    // 主题
    private String topic;

    // 标签
    private String tag;

    // 事件数据
    private T data;

    /**
     * The no-arg constructor and setters let the JSON parser rebuild an event from a received
     * message.
     */
    public BaseEvent() {
    }

    /**
     * A new event gets a fresh id (IdUtil.next()).
     */
    public BaseEvent(String topic, String tag, T data) {
        this.eventId = IdUtil.next();
        this.topic = topic;
        this.tag = tag;
        this.data = data;
    }

    public BaseEvent(String topic, T data) {
        this(topic, null, data);
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    public String getTopic() {
        return topic;
    }

    public String getTag() {
        return tag;
    }

    public T getData() {
        return data;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setData(T data) {
        this.data = data;
    }
}
