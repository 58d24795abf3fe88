package org.cyralio.lite.util.filter;

/**
 * A filter around the handling of data D into a result R. It calls chain.doFilter to go on, or
 * answers itself without calling it.
 */
public interface HandleRespFilter<R, D> {

    R doFilter(HandleRespFilterChain<R, D> chain, D data);

}
