/*
 * A platform thread that carries its own lazily created context map. run executes the target
 * through Thread.run, then clears and discards the map even when the target throws, so context
 * values do not outlive the task.
 */
package org.cyralio.lite.common.thread;

final class FastThread extends Thread implements FastThreadHolder {
	private ThreadContextMap contextMap;
	private final Runnable action;

	public FastThread(Runnable target) {
		super(target);
		// The target is kept here because Thread offers no public getter for it, and getAction
		// must return it.
		this.action = target;
	}

	public FastThread(Runnable target, String name) {
		super(target, name);
		this.action = target;
	}

	public FastThread(ThreadGroup group, Runnable target) {
		super(group, target);
		this.action = target;
	}

	public FastThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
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
			super.run();
		} finally {
			if (contextMap != null) {
				contextMap.clear();
				contextMap = null;
			}
		}
	}

	@Override
	public Runnable getAction() {
		return action;
	}

}
