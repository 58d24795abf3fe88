/*
 * Returns a Tomcat protocol's endpoint by calling its protected getter, which is reachable only
 * from within this package.
 */
package org.apache.coyote;

import org.apache.tomcat.util.net.AbstractEndpoint;

/**
 * 协议处理工具(放在此包下以访问受保护的Endpoint)
 */
public class ProtocolHandleUtil {

    /**
     * 获取协议的Endpoint
     */
    public static AbstractEndpoint getEndpoint(AbstractProtocol<?> protocol) {
        return protocol.getEndpoint();
    }

}
