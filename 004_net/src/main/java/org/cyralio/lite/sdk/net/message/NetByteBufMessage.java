/*
 * A message whose content is a Netty ByteBuf, and releasing the message drops one buffer
 * reference.
 */
package org.cyralio.lite.sdk.net.message;

import io.netty.buffer.ByteBuf;

public class NetByteBufMessage extends AbstractNetContentMessage<ByteBuf> {

    public NetByteBufMessage() {
    }

    public NetByteBufMessage(ByteBuf content) {
        super(content);
    }

    /**
     * Gives back this message's reference to the content.
     */
    @Override
    public void release() {
        // A null content, as left by the no-arg constructor, is skipped, so releasing an empty
        // message does nothing.
        if (content != null) {
            content.release();
        }
    }
}
