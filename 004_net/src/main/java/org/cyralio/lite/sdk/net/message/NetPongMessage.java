/*
 * Contentless message type that adds nothing to NetMessage.
 */
package org.cyralio.lite.sdk.net.message;

public class NetPongMessage implements NetMessage {
}
