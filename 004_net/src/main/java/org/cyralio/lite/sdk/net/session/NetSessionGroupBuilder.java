/*
 * Collects the settings of a NetSessionGroup through chained calls: group key, worker count,
 * authenticators, session service, error handler, message handlers, encode and decode filters, and
 * encoders and decoders. build passes the builder itself to the NetSessionGroup constructor, which
 * reads these fields directly. The lists keep the order of the add calls. The group service tries
 * authenticators, encoders and decoders in that order and stops at the first that accepts or
 * returns non-null.
 */
package org.cyralio.lite.sdk.net.session;

import org.cyralio.lite.common.IBuilder;
import org.cyralio.lite.common.util.collection.DynamicArray;
import org.cyralio.lite.sdk.net.message.NetMessage;
import org.cyralio.lite.sdk.net.message.NetMessageDecoder;
import org.cyralio.lite.sdk.net.message.NetMessageEncoder;
import org.cyralio.lite.sdk.net.message.NetMessageFilter;
import org.cyralio.lite.sdk.net.session.data.NetSessionGroupKey;
import org.cyralio.lite.sdk.net.session.handler.NetSessionAuthenticator;
import org.cyralio.lite.sdk.net.session.handler.NetSessionErrorHandler;
import org.cyralio.lite.sdk.net.session.handler.NetSessionMessageHandler;
import org.cyralio.lite.sdk.net.session.handler.NetSessionMessageHandlerWrapper;
import org.cyralio.lite.sdk.net.session.handler.NetSessionService;
import org.cyralio.lite.util.filter.HandleRespFilterPipeline;

/**
 * 网络会话容器构建器
 */
public class NetSessionGroupBuilder implements IBuilder<NetSessionGroup> {

    /**
     * Used when workerSize is never called.
     */
    private static final int DEF_WORKERS = 16;

    protected final NetSessionGroupKey groupKey;
    /**
     * Passed as is to NumUtil.plus.ceilPower2 in the group constructor.
     */
    protected int workerSize = DEF_WORKERS;
    protected final DynamicArray<NetSessionAuthenticator> authenticators;
    /**
     * sessionService and errorHandler may stay null; the group then substitutes EMPTY_INSTANCE.
     */
    protected NetSessionService sessionService;
    protected NetSessionErrorHandler errorHandler;
    protected final DynamicArray<NetSessionMessageHandlerWrapper> messageHandlers;
    protected final HandleRespFilterPipeline.Builder<NetMessage, Object> encodePipelineBuilder;
    protected final HandleRespFilterPipeline.Builder<Object, NetMessage> decodePipelineBuilder;
    protected final DynamicArray<NetMessageEncoder> messageEncoders;
    protected final DynamicArray<NetMessageDecoder> messageDecoders;

    public NetSessionGroupBuilder(NetSessionGroupKey groupKey) {
        this.groupKey = groupKey;
        this.authenticators = new DynamicArray<>();
        this.messageHandlers = new DynamicArray<>();
        this.encodePipelineBuilder = HandleRespFilterPipeline.builder();
        this.decodePipelineBuilder = HandleRespFilterPipeline.builder();
        this.messageEncoders = new DynamicArray<>();
        this.messageDecoders = new DynamicArray<>();
    }

    public NetSessionGroupBuilder workerSize(int size) {
        this.workerSize = size;
        return this;
    }

    public NetSessionGroupBuilder addAuthenticator(NetSessionAuthenticator authenticator) {
        // Authenticators are tried in the order added. The first whose accept returns true decides
        // the result, even if its authenticate returns null.
        authenticators.add(authenticator);
        return this;
    }

    public NetSessionGroupBuilder sessionService(NetSessionService sessionService) {
        this.sessionService = sessionService;
        return this;
    }

    public NetSessionGroupBuilder addEncodeFilter(NetMessageFilter filter) {
        // The filter is wrapped by NetMessageFilter.encodeFilter into the encode pipeline, whose
        // terminal handler is EncodeMessageHandler.
        this.encodePipelineBuilder.add(NetMessageFilter.encodeFilter(filter));
        return this;
    }

    public NetSessionGroupBuilder addDecodeFilter(NetMessageFilter filter) {
        // Wrapped the same way for the decode pipeline, which ends in DecodeMessageHandler.
        this.decodePipelineBuilder.add(NetMessageFilter.decodeFilter(filter));
        return this;
    }

    public NetSessionGroupBuilder addMessageHandler(NetSessionMessageHandler<?> messageHandler) {
        // Wrapped so the group service can call supports before handle. Every handler that
        // supports a message receives it, not only the first.
        messageHandlers.add(NetSessionMessageHandlerWrapper.of(messageHandler));
        return this;
    }

    public NetSessionGroupBuilder addMessageEncoder(NetMessageEncoder messageEncoder) {
        // Encoders are tried in order; the first non-null NetMessage wins, and later encoders are
        // not called.
        this.messageEncoders.add(messageEncoder);
        return this;
    }

    public NetSessionGroupBuilder addMessageDecoder(NetMessageDecoder messageDecoder) {
        // Decoders follow the same first-non-null rule for incoming messages.
        this.messageDecoders.add(messageDecoder);
        return this;
    }

    public NetSessionGroupBuilder errorHandler(NetSessionErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    @Override
    public NetSessionGroup build() {
        // Each call constructs a new group with its own workers and session maps.
        return new NetSessionGroup(this);
    }
}
