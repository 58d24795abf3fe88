/*
 * Runnable wrapper that carries its own lazily created context map and an arbitrary flag object.
 * run executes the target, skipping a null one, and clears the map afterwards even on failure.
 */
package org.cyralio.lite.common.thread;

public final class FastThreadRunner implements Runnable {
	private ThreadContextMap contextMap;
	private final Runnable action;
	/**
	 * run never reads this value; it is only stored and returned.
	 */
	private Object flag;

	public FastThreadRunner(Runnable target) {
		this.action = target;
	}

	public Runnable getAction() {
		return action;
	}

	public ThreadContextMap getContextMap() {
		if (contextMap == null) {
			contextMap = new ThreadContextMap();
		}
		return contextMap;
	}

	public Object getFlag() {
		return flag;
	}
	
	public void setFlag(Object flag) {
		this.flag = flag;
	}

	@Override
	public void run() {
		try {
			if (action != null) {
				action.run();
			}
		} finally {
			if (contextMap != null) {
				contextMap.clear();
				contextMap = null;
			}
		}
	}

}
