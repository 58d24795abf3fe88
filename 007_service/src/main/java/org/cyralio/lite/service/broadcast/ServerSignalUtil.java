/*
 * Publishes signals and dispatches received ones. A publish checks the tag and the signal, then
 * builds a ServerSignal stamped with this server's id. On an async task it runs the local
 * listeners first and then passes the signal to each ServerSignalBroadcast bean. Transports call
 * back into handleSignal, which ignores this server's own id, so local listeners run only once per
 * signal. A failure in one listener or one broadcaster is logged and does not stop the others.
 */
package org.cyralio.lite.service.broadcast;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.cyralio.lite.spring.SpringBean;
import org.cyralio.lite.util.AsyncUtil;
import org.cyralio.lite.util.ServiceInfo;
import org.cyralio.lite.util.TransactionSyncUtil;

/**
 * 服务信号工具
 */
public class ServerSignalUtil {
    /**
     * slf4j Logger for this class
     */
    private static final Logger log = LoggerFactory.getLogger(ServerSignalUtil.class);

    /**
     * 信号监听器
     */
    private static final SpringBean<ServerSignalListener[]> LISTENER_BEANS = SpringBean.of(ServerSignalListener[].class);

    private static final SpringBean<ServerSignalBroadcast[]> BROADCAST_BEANS = SpringBean.of(ServerSignalBroadcast[].class);

    private ServerSignalUtil() {
    }

    /**
     * 立马广播
     */
    public static boolean broadcast(String tag, String signal) {
        return broadcast0(tag, signal);
    }

    /**
     * 事务提交之后广播
     */
    public static boolean broadcastAfterCommit(String tag, String signal) {
        // Returns true at once, because validation only runs later inside the callback, so a
        // rejected tag or signal is never reported to the caller.
        TransactionSyncUtil.afterCommit(() -> broadcast0(tag, signal));
        return true;
    }

    /**
     * 事务回滚之后广播
     */
    public static boolean broadcastAfterRollback(String tag, String signal) {
        TransactionSyncUtil.afterRollback(() -> broadcast0(tag, signal));
        return true;
    }

    /**
     * 广播信号
     */
    private static boolean broadcast0(String tag, String signal) {
        if (StringUtils.isEmpty(tag) || StringUtils.isEmpty(signal)) {
            return false;
        }
        // Both fields are capped at 250 characters. For example, a 251-character tag logs a
        // warning and returns false, and nothing is sent.
        if (tag.length() > 250) {
            log.warn("系统信号广播:tag[{}]不能超过250字符", tag);
            return false;
        }
        if (signal.length() > 250) {
            log.warn("系统信号广播:signal[{}]不能超过250字符", signal);
            return false;
        }
        //构造广播信号
        ServerSignal broSignal = new ServerSignal(ServiceInfo.serverId(), System.currentTimeMillis(), tag, signal);
        // True is returned as soon as the task is handed off. Listener and broadcaster errors are
        // only logged inside the task.
        AsyncUtil.execute(() -> {
            //处理自己信号
            handleSignal0(broSignal);
            //广播给其他服务
            broadcastSignal(broSignal);
        });
        return true;
    }

    private static void broadcastSignal(ServerSignal signal) {
        ServerSignalBroadcast[] broadcasts = BROADCAST_BEANS.get();
        if (broadcasts == null) {
            return;
        }
        for (ServerSignalBroadcast broadcast : broadcasts) {
            try {
                broadcast.broadcast(signal);
            } catch (Throwable e) {
                //捕获异常，防止中断执行
                log.error(broadcast.getClass().getSimpleName() + "-系统信号广播异常:" + JSON.toJSONString(signal), e);
            }
        }
    }

    /**
     * 处理别人的信号
     */
    static void handleSignal(ServerSignal signal) {
        // A case-insensitive id match drops this server's own signal when the transport echoes it
        // back, since broadcast0 has already run the local listeners for it.
        if (signal != null && !StringUtils.equalsIgnoreCase(ServiceInfo.serverId(), signal.getServerId())) {
            handleSignal0(signal);
        }
    }

    /**
     * 处理信号
     */
    private static void handleSignal0(ServerSignal signal) {
        ServerSignalListener[] listeners = LISTENER_BEANS.get();
        if (listeners == null) {
            return;
        }
        for (ServerSignalListener listener : listeners) {
            try {
                // Every listener whose supports accepts the tag runs, in the order of the bean
                // array. A listener that throws does not stop the next one.
                if (listener.supports(signal.getTag())) {
                    listener.onSignal(signal);
                }
            } catch (Throwable e) {
                //捕获异常，防止中断执行
                log.error(listener.getClass().getSimpleName() + "-系统信号处理异常:" + JSON.toJSONString(signal), e);
            }
        }
    }
}
