/*
 * Message sent between servers: the sending server's id, the creation time in milliseconds, a tag
 * that listeners match on, and a free-form signal text. ServerSignalUtil limits the tag and the
 * signal to 250 characters each before it builds one.
 */
package org.cyralio.lite.service.broadcast;

import java.io.Serializable;

/**
 * ServerSignal
 */
public class ServerSignal implements Serializable {
    private static final long serialVersionUID = 20221212160609L;
    // 发送者
    private String serverId;

    // 时间戳
    private long timestamp;

    // 业务信号标记
    private String tag;

    // 业务信号
    private String signal;

    public String getServerId() {
        return serverId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTag() {
        return tag;
    }

    public String getSignal() {
        return signal;
    }

    public void setServerId(final String serverId) {
        this.serverId = serverId;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTag(final String tag) {
        this.tag = tag;
    }

    public void setSignal(final String signal) {
        this.signal = signal;
    }

    /**
     * The no-argument constructor and the setters let fastjson rebuild a signal from the JSON that
     * RedisServerSignalBroadcast publishes.
     */
    public ServerSignal() {
    }

    /**
     * ServerSignalUtil calls this with this server's id and the current time.
     */
    public ServerSignal(final String serverId, final long timestamp, final String tag, final String signal) {
        this.serverId = serverId;
        this.timestamp = timestamp;
        this.tag = tag;
        this.signal = signal;
    }
}
