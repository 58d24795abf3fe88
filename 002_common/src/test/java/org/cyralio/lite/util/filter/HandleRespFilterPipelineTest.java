/*
 * Checks HandleRespFilterPipeline. Filters run in the order they were added, each wrapping the
 * ones after it and finally the terminal handler. Every filter sees the context passed to
 * doFilter. A built pipeline can be called again with new input. A filter can answer without
 * calling the chain, and the terminal is then never reached.
 */
package org.cyralio.lite.util.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HandleRespFilterPipelineTest {

    /**
     * The filter records its name with the chain's context. It passes the data down with its name
     * appended, then wraps the downstream answer as name(...).
     */
    private static HandleRespFilter<String, String> wrap(String name, List<String> trace) {
        return (chain, data) -> {
            trace.add(name + ":" + chain.context());
            return name + "(" + chain.doFilter(data + name) + ")";
        };
    }

    @Test
    void filtersRunInAddedOrderAroundTheTerminal() {
        List<String> trace = new ArrayList<>();
        HandleRespFilterPipeline.Builder<String, String> builder = HandleRespFilterPipeline.builder();
        builder.add(wrap("a", trace)).add(wrap("b", trace));
        HandleRespFilterPipeline<String, String> pipeline = builder.build();

        String result = pipeline.doFilter("ctx", "d", (chain, data) -> "T[" + data + "," + chain.context() + "]");
        // Trace: "d" becomes "da" in a and "dab" in b. The terminal returns T[dab,ctx], b wraps it
        // into b(T[dab,ctx]), and a wraps it again.
        assertEquals("a(b(T[dab,ctx]))", result);
        assertEquals(List.of("a:ctx", "b:ctx"), trace);

        // The pipeline is reusable: a second call gets a fresh chain.
        assertEquals("a(b(T[xab,c2]))", pipeline.doFilter("c2", "x", (chain, data) -> "T[" + data + "," + chain.context() + "]"));

        // A filter that does not call the chain answers alone; the terminal is skipped.
        HandleRespFilterPipeline<String, String> stopping = HandleRespFilterPipeline.<String, String>builder()
                .add((chain, data) -> "stop").add(wrap("b", trace)).build();
        // The context is null here. That is harmless, because the first filter answers alone and
        // neither wrap("b") nor the terminal ever reads it.
        assertEquals("stop", stopping.doFilter(null, "d", (chain, data) -> {
            throw new AssertionError("terminal must not run");
        }));
    }
}
