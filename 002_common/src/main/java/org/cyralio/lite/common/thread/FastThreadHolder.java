/*
 * Finds the context holder of a thread. A FastThread is its own holder. A thread whose
 * uncaught-exception handler is a FastAction is reached through that handler. Any other thread
 * makes get return null and isFastThread return false.
 */
package org.cyralio.lite.common.thread;

public interface FastThreadHolder {
	
	static boolean isFastThread() {
		return isFastThread(Thread.currentThread());
	}
	
	static boolean isFastThread(Thread thread) {
		// The classes are compared exactly, not with instanceof.
		if (thread.getClass() == FastThread.class) {
			return true;
		}
		Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
		return handler != null && handler.getClass() == FastAction.class;
	}
	
	static FastThreadHolder get() {
		return get(Thread.currentThread());
	}
	
	static FastThreadHolder get(Thread thread) {
		if (thread.getClass() == FastThread.class) {
			return (FastThreadHolder) thread;
		}
		Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
		if (handler != null && handler.getClass() == FastAction.class) {
			return (FastThreadHolder) handler;
		}
		return null;
	}
	
    ThreadContextMap getContextMap();
    
    Runnable getAction();
    
}
