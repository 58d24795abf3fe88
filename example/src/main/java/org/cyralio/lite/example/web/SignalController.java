/*
 * Exposes ExampleSignalListener over HTTP. POST broadcasts a signal under the listener's tag, and
 * GET returns what this instance's listener has collected.
 */
package org.cyralio.lite.example.web;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.cyralio.lite.example.signal.ExampleSignalListener;
import org.cyralio.lite.service.broadcast.ServerSignalUtil;

/**
 * 服务信号: sends a signal to every running instance, and lists the ones this instance received.
 */
@RestController
@RequestMapping("/signal")
public class SignalController {

    private final ExampleSignalListener listener;

    public SignalController(ExampleSignalListener listener) {
        this.listener = listener;
    }

    @PostMapping
    public boolean broadcast(@RequestParam String signal) {
        // Sending under ExampleSignalListener.TAG is what routes the signal to that listener. The
        // boolean is ServerSignalUtil's result.
        return ServerSignalUtil.broadcast(ExampleSignalListener.TAG, signal);
    }

    @GetMapping
    public List<String> received() {
        // The listener's live list is returned, not a copy.
        return listener.getSignals();
    }
}
