/*
 * Adapts a NetMessageFilter to the encode direction: the rest of the chain first turns the object
 * into a NetMessage.
 */
package org.cyralio.lite.sdk.net.message;

import org.cyralio.lite.sdk.net.session.NetSession;
import org.cyralio.lite.util.filter.HandleRespFilter;
import org.cyralio.lite.util.filter.HandleRespFilterChain;

class NetMessageEncodeFilter implements HandleRespFilter<NetMessage, Object> {

    private final NetMessageFilter filter;

    NetMessageEncodeFilter(NetMessageFilter filter) {
        this.filter = filter;
    }

    @Override
    public NetMessage doFilter(HandleRespFilterChain<NetMessage, Object> filterChain, Object data) {
        NetMessage netMessage = filterChain.doFilter(data);
        // The filter runs only after encoding, with encode true, and the chain context must be a
        // NetSession for the cast.
        return filter.doFilter((NetSession) filterChain.context(), netMessage, true);
    }
}
