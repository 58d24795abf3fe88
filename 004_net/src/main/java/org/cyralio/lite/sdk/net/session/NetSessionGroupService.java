/*
 * Moves messages between sessions and the group's handlers. Authentication uses the first
 * authenticator that accepts a connect request. Incoming messages are decoded through the decode
 * pipeline and decoders, then passed to every supporting message handler on the session's worker.
 * Outgoing objects are encoded through the encode pipeline and encoders, then written with rawSend
 * on the worker. Encode and decode failures, and a missing decoder or handler, are reported to the
 * group's error handler. Session registration is forwarded to the group's queued commands.
 */
package org.cyralio.lite.sdk.net.session;

import java.util.function.BiFunction;

import org.cyralio.lite.common.util.BooleanUtil;
import org.cyralio.lite.common.util.collection.DynamicArray;
import org.cyralio.lite.sdk.net.message.NetMessage;
import org.cyralio.lite.sdk.net.message.NetMessageDecoder;
import org.cyralio.lite.sdk.net.message.NetMessageEncoder;
import org.cyralio.lite.sdk.net.promise.Promises;
import org.cyralio.lite.sdk.net.promise.ResultPromise;
import org.cyralio.lite.sdk.net.promise.ResultPromiseTask;
import org.cyralio.lite.sdk.net.session.data.NetConnectRequest;
import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;
import org.cyralio.lite.sdk.net.session.handler.NetSessionAuthenticator;
import org.cyralio.lite.sdk.net.session.handler.NetSessionMessageHandlerWrapper;
import org.cyralio.lite.util.filter.HandleRespFilterChain;

public class NetSessionGroupService {

    protected final NetSessionGroup sessionGroup;
    protected final EncodeMessageHandler encodeMessageHandler;
    protected final DecodeMessageHandler decodeMessageHandler;

    protected NetSessionGroupService(NetSessionGroup sessionGroup) {
        this.sessionGroup = sessionGroup;
        this.encodeMessageHandler = new EncodeMessageHandler(sessionGroup.messageEncoders);
        this.decodeMessageHandler = new DecodeMessageHandler(sessionGroup.messageDecoders);
    }

    public NetSessionInfo authenticate(NetConnectRequest request) {
        // Returns null when no authenticator accepts, including when none are configured.
        DynamicArray<NetSessionAuthenticator> authenticators = sessionGroup.authenticators;
        int len = authenticators.size();
        for (int i = 0; i < len; i++) {
            var authenticator = authenticators.directGet(i);
            if (authenticator.accept(request)) {
                return authenticator.authenticate(request);
            }
        }
        return null;
    }

    public void addSession(NetSession session) {
        sessionGroup.addSession(session);
    }

    public void removeSession(NetSession session) {
        sessionGroup.removeSession(session);
    }

    public void receiveMessage(NetSession session, NetMessage message) {
        // The raw message is released when receiveMessage0 returns. That can happen before a
        // queued MessageReceiveCommand runs, so handlers get the decoded object after this
        // release.
        try {
            receiveMessage0(session, message);
        } finally {
            message.release();
        }
    }

    private void receiveMessage0(NetSession session, NetMessage message) {
        Object messageObject;
        try {
            messageObject = sessionGroup.decodePipeline.doFilter(session, message, decodeMessageHandler);
        } catch (Throwable error) {
            sessionGroup.errorHandler.onMessageDecodeError(session, message, error);
            return;
        }
        // A null result means no decoder produced an object.
        if (messageObject == null) {
            sessionGroup.errorHandler.onNotFoundMessageDecoder(session, message);
        } else if (session.isWorkerThread()) {
            receiveMessageObject(session, messageObject);
        } else {
            session.worker().execute(new MessageReceiveCommand(this, session, messageObject));
        }
    }

    protected boolean sendMessage(NetSession session, Object messageObject) {
        NetMessage message;
        try {
            message = sessionGroup.encodePipeline.doFilter(session, messageObject, encodeMessageHandler);
        } catch (Throwable error) {
            sessionGroup.errorHandler.onMessageEncodeError(session, messageObject, error);
            return false;
        }
        // On the worker thread the message is written directly. Otherwise a MessageSendCommand is
        // queued and this call blocks in sync. A null result becomes false through
        // BooleanUtil.isTrue.
        if (session.isWorkerThread()) {
            return sendNetMessage(session, message);
        } else {
            var promise = new MessageSendCommand(this, session, message);
            session.worker().execute(promise);
            return BooleanUtil.isTrue(promise.sync().result());
        }
    }

    protected ResultPromise<Boolean> asyncSendMessage(NetSession session, Object messageObject) {
        NetMessage message;
        try {
            message = sessionGroup.encodePipeline.doFilter(session, messageObject, encodeMessageHandler);
        } catch (Throwable error) {
            sessionGroup.errorHandler.onMessageEncodeError(session, messageObject, error);
            // An encode failure returns a promise carrying the error, whereas sendMessage returns
            // false.
            return Promises.resultPromise(error);
        }
        // Queued even when called on the worker thread. A null encode result reaches
        // sendNetMessage and completes with false.
        var promise = new MessageSendCommand(this, session, message);
        session.worker().execute(promise);
        return promise;
    }

    private void receiveMessageObject(NetSession session, Object message) {
        DynamicArray<NetSessionMessageHandlerWrapper> messageHandlers = sessionGroup.messageHandlers;
        boolean handled = false;
        // Handlers that support the message run in list order. An exception from one skips the
        // rest and skips the not-found report.
        for (int i = 0, len = messageHandlers.size(); i < len; i++) {
            var handler = messageHandlers.get(i);
            if (handler.supports(message)) {
                handled = true;
                handler.handle(session, message);
            }
        }
        // Reported only when no handler supported the message.
        if (!handled) {
            sessionGroup.errorHandler.onNotFoundMessageHandler(session, message);
        }
    }

    /**
     * The encoded message is released whether rawSend returns or throws. A null message, which no
     * encoder produced, is not sent and gives false.
     */
    private boolean sendNetMessage(NetSession session, NetMessage message) {
        if (message == null) {
            return false;
        }
        try {
            return session.rawSend(message);
        } finally {
            message.release();
        }
    }

    protected static class EncodeMessageHandler implements BiFunction<HandleRespFilterChain<NetMessage, Object>, Object, NetMessage> {

        private final DynamicArray<NetMessageEncoder> messageEncoders;

        protected EncodeMessageHandler(DynamicArray<NetMessageEncoder> messageEncoders) {
            this.messageEncoders = messageEncoders;
        }

        @Override
        public NetMessage apply(HandleRespFilterChain<NetMessage, Object> filterChain, Object message) {
            // Objects that are already NetMessage pass through unchanged; only other types reach
            // the encoders.
            if (message instanceof NetMessage netMessage) {
                return netMessage;
            }
            // The cast relies on the pipeline being run with the session as its context, as
            // sendMessage and asyncSendMessage do.
            var session = (NetSession) filterChain.context();
            var localEncoders = messageEncoders;
            int len = localEncoders.size();
            for (int i = 0; i < len; i++) {
                var encoder = localEncoders.directGet(i);
                var msg = encoder.encode(session, message);
                if (msg != null) {
                    return msg;
                }
            }
            // No encoder matched; sendNetMessage then returns false without sending.
            return null;
        }
        
    }

    protected static class DecodeMessageHandler implements BiFunction<HandleRespFilterChain<Object, NetMessage>, NetMessage, Object> {

        private final DynamicArray<NetMessageDecoder> messageDecoders;

        protected DecodeMessageHandler(DynamicArray<NetMessageDecoder> messageDecoders) {
            this.messageDecoders = messageDecoders;
        }

        @Override
        public Object apply(HandleRespFilterChain<Object, NetMessage> filterChain, NetMessage message) {
            var session = (NetSession) filterChain.context();
            var localDecoders = messageDecoders;
            int len = localDecoders.size();
            for (int i = 0; i < len; i++) {
                var decoder = localDecoders.directGet(i);
                var messageObject = decoder.decode(session, message);
                if (messageObject != null) {
                    return messageObject;
                }
            }
            // No decoder matched; receiveMessage0 reports this through onNotFoundMessageDecoder.
            return null;
        }
        
    }

    /**
     * Carries a decoded object to the session's worker so that handlers run there.
     */
    protected static class MessageReceiveCommand implements Runnable {

        private final NetSessionGroupService groupService;
        private final NetSession session;
        private final Object message;

        protected MessageReceiveCommand(NetSessionGroupService groupService, NetSession session, Object message) {
            this.groupService = groupService;
            this.session = session;
            this.message = message;
        }

        @Override
        public void run() {
            groupService.receiveMessageObject(session, message);
        }
    }

    /**
     * Runs sendNetMessage on the worker. The Boolean returned by run0 is what sendMessage reads
     * through sync().result().
     */
    protected static class MessageSendCommand extends ResultPromiseTask<Boolean> {

        private final NetSessionGroupService groupService;
        private final NetSession session;
        private final NetMessage message;

        protected MessageSendCommand(NetSessionGroupService groupService, NetSession session, NetMessage message) {
            this.groupService = groupService;
            this.session = session;
            this.message = message;
        }

        @Override
        protected Boolean run0() {
            return groupService.sendNetMessage(session, message);
        }
        
    }
}
