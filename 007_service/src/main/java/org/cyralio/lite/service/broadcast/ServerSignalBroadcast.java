package org.cyralio.lite.service.broadcast;

/**
 * 服务信号广播
 */
public interface ServerSignalBroadcast {

    /**
     * 发送广播信号
     */
    void broadcast(ServerSignal msg);

}
