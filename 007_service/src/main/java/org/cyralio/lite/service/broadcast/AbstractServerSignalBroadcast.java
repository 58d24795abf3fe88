/*
 * Base for broadcast transports: it holds the channel name, which defaults to
 * SERVER_BROADCAST_CHANNEL, and hands each received signal to ServerSignalUtil for dispatch to
 * listeners.
 */
package org.cyralio.lite.service.broadcast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象服务器信号广播
 */
public abstract class AbstractServerSignalBroadcast implements ServerSignalBroadcast {
    public static final String DEF_BROADCAST_CHANNEL = "SERVER_BROADCAST_CHANNEL";

    /**
     * slf4j Logger
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 广播channel名
     */
    protected String broadcastChannel = DEF_BROADCAST_CHANNEL;

    public String getBroadcastChannel() {
        return broadcastChannel;
    }

    /**
     * Set this before startup, because RedisServerSignalBroadcast reads the channel only once,
     * when it subscribes in init.
     */
    public void setBroadcastChannel(final String broadcastChannel) {
        this.broadcastChannel = broadcastChannel;
    }

    /**
     * 处理信号
     */
    protected void handleSignal(ServerSignal signal){
        //分发给监听者
        ServerSignalUtil.handleSignal(signal);
    }

}
