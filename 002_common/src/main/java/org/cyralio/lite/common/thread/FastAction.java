/*
 * Wraps a task so the same object serves as both the task and the uncaught-exception handler of a
 * virtual thread. That lets FastThreadHolder find the thread's context map through its handler,
 * and run clears the map once the task ends.
 */
package org.cyralio.lite.common.thread;

final class FastAction implements Runnable, FastThreadHolder, Thread.UncaughtExceptionHandler {

	private ThreadContextMap contextMap;
	private final Runnable action;

	FastAction(Runnable target) {
		this.action = target;
	}

	@Override
	public ThreadContextMap getContextMap() {
		if (contextMap == null) {
			contextMap = new ThreadContextMap();
		}
		return contextMap;
	}

	@Override
	public void run() {
		try {
			if (action != null) {
				action.run();
			}
		} finally {
			// This runs in finally, so context values are dropped even when the action throws.
			if (contextMap != null) {
				contextMap.clear();
				contextMap = null;
			}
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
	}

	@Override
	public Runnable getAction() {
		return action;
	}

}
