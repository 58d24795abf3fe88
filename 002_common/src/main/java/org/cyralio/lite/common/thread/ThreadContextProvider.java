/*
 * Pluggable source that claims threads and supplies each one's ThreadContextMap.
 */
package org.cyralio.lite.common.thread;

public interface ThreadContextProvider {
    boolean isActive(Thread thread);

    ThreadContextMap get(Thread thread);

    ThreadContextMap current(Thread thread);

}
