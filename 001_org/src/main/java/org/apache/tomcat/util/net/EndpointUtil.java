/*
 * Installs a pool on a Tomcat endpoint and sets the endpoint's package-visible internalExecutor
 * flag, which only code in this package can write.
 */
package org.apache.tomcat.util.net;

import org.apache.tomcat.util.threads.ThreadPoolExecutor;

//放在此包下以访问Endpoint的internalExecutor
public class EndpointUtil {

    /**
     * 设置线程池,并标记为内部线程池
     */
    public static void setExecutor(AbstractEndpoint<?,?> endpoint, ThreadPoolExecutor executor) {
        endpoint.setExecutor(executor);
        // With the flag set, the endpoint manages the pool as one of its own, including shutting
        // it down when the endpoint stops.
        endpoint.internalExecutor = true;
    }

}
