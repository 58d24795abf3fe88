/*
 * A message filter used in both directions and told which one by the encode flag; the static
 * factories wrap it for encode or decode chains.
 */
package org.cyralio.lite.sdk.net.message;

import org.cyralio.lite.sdk.net.session.NetSession;
import org.cyralio.lite.util.filter.HandleRespFilter;

public interface NetMessageFilter {

    static HandleRespFilter<NetMessage, Object> encodeFilter(NetMessageFilter filter) {
        return new NetMessageEncodeFilter(filter);
    }

    static HandleRespFilter<Object, NetMessage> decodeFilter(NetMessageFilter filter) {
        return new NetMessageDecodeFilter(filter);
    }

    /**
     * The returned message is what the wrapper passes on, so it may replace the given one.
     */
    NetMessage doFilter(NetSession ns, NetMessage message, boolean encode);
}
