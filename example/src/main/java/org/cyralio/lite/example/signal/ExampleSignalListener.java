/*
 * Registers for the "example" tag through the superclass constructor and appends each received
 * signal string to a list. SignalController returns that list as it is.
 */
package org.cyralio.lite.example.signal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;
import org.cyralio.lite.service.broadcast.ServerSignal;
import org.cyralio.lite.service.broadcast.StandardServerSignalListener;

/**
 * 示例信号监听: keeps the signals tagged "example" this instance received.
 */
@Component
public class ExampleSignalListener extends StandardServerSignalListener {

    public static final String TAG = "example";

    /**
     * A CopyOnWriteArrayList lets readers iterate while signal callbacks append.
     */
    private final List<String> signals = new CopyOnWriteArrayList<>();

    public ExampleSignalListener() {
        super(TAG);
    }

    @Override
    public void onSignal(ServerSignal msg) {
        signals.add(msg.getSignal());
    }

    public List<String> getSignals() {
        return signals;
    }
}
