/*
 * Adapts any message handler to an untyped one. supports defers to the handler's own supports when
 * the handler implements Supportable; otherwise it tests the message against the handler's generic
 * type argument. handle runs the handler and logs any throwable instead of rethrowing it.
 */
package org.cyralio.lite.sdk.net.session.handler;

import org.cyralio.lite.common.Supportable;
import org.cyralio.lite.sdk.net.session.NetSession;
import org.cyralio.lite.spring.SpringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetSessionMessageHandlerWrapper implements Supportable<Object>, NetSessionMessageHandler<Object> {

    private static final Logger log = LoggerFactory.getLogger(NetSessionMessageHandlerWrapper.class);

    public static NetSessionMessageHandlerWrapper of(NetSessionMessageHandler<?> handler) {
        return new NetSessionMessageHandlerWrapper(handler);
    }

    protected final NetSessionMessageHandler handler;
    protected final Class<?> messageType;
    protected final boolean supportable;

    protected NetSessionMessageHandlerWrapper(NetSessionMessageHandler<?> handler) {
        this.handler       = handler;
        // Checked once here, so supports picks its branch without a type test on each call.
        this.supportable   = handler instanceof Supportable;
        // Resolved once from the handler class's type argument for NetSessionMessageHandler; it is
        // used only when the handler is not Supportable.
        this.messageType   = SpringUtil.getGenericType(handler.getClass(), NetSessionMessageHandler.class, 0);
    }

    @Override
    public boolean supports(Object message) {
        if (supportable) {
            return ((Supportable<Object>) handler).supports(message);
        }
        // If the resolved type is String, a String message is supported and an Integer is not.
        return messageType.isInstance(message);
    }

    @Override
    public void handle(NetSession session, Object message) {
        try {
            handler.handle(session, message);
        } catch (Throwable e) {
            // errors from the wrapped handler are logged, so later handlers still run
            log.error("NetSessionMessageHandler-handle error:" + session.sessionId(), e);
        }
    }
}
