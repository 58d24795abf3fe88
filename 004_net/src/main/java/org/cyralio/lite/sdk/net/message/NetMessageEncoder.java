/*
 * Turns an application object into a NetMessage for a session.
 */
package org.cyralio.lite.sdk.net.message;

import org.cyralio.lite.sdk.net.session.NetSession;

public interface NetMessageEncoder {
    NetMessage encode(NetSession ns, Object data);
}
