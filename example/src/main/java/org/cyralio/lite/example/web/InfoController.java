/*
 * Three diagnostic GETs under /info. They return the current request's method, URI and client
 * parameter, the serving thread's class and name, and the three date parameters echoed back.
 */
package org.cyralio.lite.example.web;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.cyralio.lite.service.context.RequestContext;

/**
 * 服务信息: plain results, not wrapped.
 */
@RestController
@RequestMapping("/info")
public class InfoController {

    @GetMapping("/request")
    public Map<String, String> request() {
        RequestContext context = RequestContext.current();
        return Map.of("method", context.getMethod(), "uri", context.getUri(),
                "client", StringUtils.defaultString(context.tryGetParam("client")));
    }

    @GetMapping("/thread")
    public String thread() {
        Thread thread = Thread.currentThread();
        return thread.getClass().getSimpleName() + " " + thread.getName();
    }

    @GetMapping("/time")
    public Map<String, Object> time(@RequestParam Date date, @RequestParam LocalDate day, @RequestParam LocalDateTime time) {
        // The Date goes back as epoch milliseconds, and the other two as ISO-8601 text from
        // toString.
        return Map.of("date", date.getTime(), "day", day.toString(), "time", time.toString());
    }
}
