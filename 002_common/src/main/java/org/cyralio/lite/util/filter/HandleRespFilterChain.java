package org.cyralio.lite.util.filter;

/**
 * The rest of one pipeline call, as seen by a filter.
 */
public interface HandleRespFilterChain<R, D> {

    /**
     * The context given to HandleRespFilterPipeline.doFilter.
     */
    Object context();

    /**
     * Runs the next filter, or the terminal after the last one.
     */
    R doFilter(D data);

}
