/*
 * Requires an event to expose a string identifier through getEventId.
 */
package org.cyralio.lite.service.data.event;

public interface NoRepeatEvent {
    String getEventId();
}
