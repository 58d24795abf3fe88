/*
 * Serializable holder for an incoming connection attempt: method, URI, local and remote address
 * and port, and a parameter map. NetSessionAuthenticator receives it in both accept and
 * authenticate.
 */
package org.cyralio.lite.sdk.net.session.data;

import java.io.Serializable;
import java.util.Map;

public class NetConnectRequest implements Serializable {
    /**
     * Fixed so serialized forms stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = 5135912290265553475L;

    private String method;

    private String uri;

    private String localAddress;
    /**
     * Both ports stay 0 until set.
     */
    private int localPort;
    private String remoteAddress;
    private int remotePort;

    /**
     * Stored and returned as given, with no copy, so changes made by either side are seen by the
     * other.
     */
    private Map<String, String> params;

    public String getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setMethod(final String method) {
        this.method = method;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    public void setLocalAddress(final String localAddress) {
        this.localAddress = localAddress;
    }

    public void setLocalPort(final int localPort) {
        this.localPort = localPort;
    }

    public void setRemoteAddress(final String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public void setRemotePort(final int remotePort) {
        this.remotePort = remotePort;
    }

    public void setParams(final Map<String, String> params) {
        this.params = params;
    }

}
