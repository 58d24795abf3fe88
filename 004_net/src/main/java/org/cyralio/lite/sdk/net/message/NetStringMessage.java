/*
 * Message carrying a String as its content, with no release logic of its own.
 */
package org.cyralio.lite.sdk.net.message;

public class NetStringMessage extends AbstractNetContentMessage<String> {

    public NetStringMessage() {
    }

    public NetStringMessage(String content) {
        super(content);
    }
}
