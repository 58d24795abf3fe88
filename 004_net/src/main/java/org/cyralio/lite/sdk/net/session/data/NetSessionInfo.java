/*
 * Identifies a session by its client id and namespace.
 */
package org.cyralio.lite.sdk.net.session.data;

public interface NetSessionInfo {

    public String getClientId();

    public String getNamespace();
}
