/*
 * Declares an empty class with no fields or methods.
 */
package org.cyralio.lite.sdk.net.connection;

public class NettySSLFactory {
}
