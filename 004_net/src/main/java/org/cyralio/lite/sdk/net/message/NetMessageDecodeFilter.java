/*
 * Adapts a NetMessageFilter to the decode direction of a chain: the incoming message is filtered
 * first, then passed down the chain.
 */
package org.cyralio.lite.sdk.net.message;

import org.cyralio.lite.sdk.net.session.NetSession;
import org.cyralio.lite.util.filter.HandleRespFilter;
import org.cyralio.lite.util.filter.HandleRespFilterChain;

class NetMessageDecodeFilter implements HandleRespFilter<Object, NetMessage> {

    private final NetMessageFilter filter;

    NetMessageDecodeFilter(NetMessageFilter filter) {
        this.filter = filter;
    }

    @Override
    public Object doFilter(HandleRespFilterChain<Object, NetMessage> filterChain, NetMessage data) {
        // The chain context is cast to NetSession, so it must be one; encode is false here.
        data = filter.doFilter((NetSession) filterChain.context(), data, false);
        return filterChain.doFilter(data);
    }
}
