/*
 * Abstraction for publishing BaseEvent instances; implementations decide delivery.
 */
package org.cyralio.lite.service.event;

import org.cyralio.lite.service.data.event.BaseEvent;

public interface EventPublisher {
  
  void publish(BaseEvent<?> event);
}
