package org.cyralio.lite.example.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;
import org.cyralio.lite.service.data.event.BaseEvent;

/**
 * 示例事件监听: keeps the ids of the events it handled. A redelivered event (same id) is
 * dropped before it gets here.
 */
@Component
public class ExampleEventListener {

    private final List<String> handled = new CopyOnWriteArrayList<>();

    @EventListener
    public void onEvent(BaseEvent<?> event) {
        handled.add(event.getEventId());
    }

    public List<String> getHandled() {
        return handled;
    }
}
