package org.cyralio.lite.service.broadcast;

import org.cyralio.lite.common.Supportable;

/**
 * 系统信号监听器
 */
public interface ServerSignalListener extends Supportable<String> {

    /**
     * 是否处理该tag的信号
     */
    @Override
    boolean supports(String tag);

    /**
     * 信号处理
     */
    void onSignal(ServerSignal msg);

}
