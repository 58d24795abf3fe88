package org.cyralio.lite.util.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * An immutable list of filters. Each doFilter call gets its own chain, so one pipeline can be
 * shared by all threads. Filters run in the order added, the first being the outermost; the
 * terminal runs after the last.
 */
public class HandleRespFilterPipeline<R, D> {

    public static <R, D> Builder<R, D> builder() {
        return new Builder<>();
    }

    private final HandleRespFilter<R, D>[] filters;

    private HandleRespFilterPipeline(HandleRespFilter<R, D>[] filters) {
        this.filters = filters;
    }

    public R doFilter(Object context, D data, BiFunction<HandleRespFilterChain<R, D>, D, R> terminal) {
        return new Chain<>(filters, context, terminal).doFilter(data);
    }

    private static class Chain<R, D> implements HandleRespFilterChain<R, D> {

        private final HandleRespFilter<R, D>[] filters;
        private final Object context;
        private final BiFunction<HandleRespFilterChain<R, D>, D, R> terminal;
        private int index;

        private Chain(HandleRespFilter<R, D>[] filters, Object context, BiFunction<HandleRespFilterChain<R, D>, D, R> terminal) {
            this.filters = filters;
            this.context = context;
            this.terminal = terminal;
        }

        @Override
        public Object context() {
            return context;
        }

        @Override
        public R doFilter(D data) {
            if (index < filters.length) {
                return filters[index++].doFilter(this, data);
            }
            return terminal.apply(this, data);
        }
    }

    public static class Builder<R, D> {

        private final List<HandleRespFilter<R, D>> filters = new ArrayList<>();

        public Builder<R, D> add(HandleRespFilter<R, D> filter) {
            filters.add(filter);
            return this;
        }

        /**
         * Filters added to the builder later do not reach an already built pipeline.
         */
        @SuppressWarnings("unchecked")
        public HandleRespFilterPipeline<R, D> build() {
            return new HandleRespFilterPipeline<>(filters.toArray(new HandleRespFilter[0]));
        }
    }
}
