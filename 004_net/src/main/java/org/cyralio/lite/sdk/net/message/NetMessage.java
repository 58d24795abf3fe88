/*
 * Base message type, and every message is Releasable through this interface.
 */
package org.cyralio.lite.sdk.net.message;

import org.cyralio.lite.common.Releasable;

public interface NetMessage extends Releasable {
}
