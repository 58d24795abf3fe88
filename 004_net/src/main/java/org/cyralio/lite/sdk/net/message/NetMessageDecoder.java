/*
 * Turns an incoming NetMessage into an application object for a session.
 */
package org.cyralio.lite.sdk.net.message;

import org.cyralio.lite.sdk.net.session.NetSession;

public interface NetMessageDecoder {
    Object decode(NetSession ns, NetMessage message);
}
