package org.cyralio.lite.common.thread;

import java.util.concurrent.ThreadFactory;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.cyralio.lite.common.util.IdUtil;

public class FastThreadFactory implements ThreadFactory {
	private static final String DEF_PREFIX = "AT";

	/**
	 * Shared default factory: platform threads, normal priority, non-daemon, "AT" prefix.
	 */
	public static final FastThreadFactory INSTANCE = newPlatformFactory(DEF_PREFIX, Thread.NORM_PRIORITY, false);

	/**
	 * Creates a new platform {@link Thread} to run the given task.
	 * 
	 * @param target the object whose {@code run} method is invoked
	 *               when the thread is started. If null, this
	 *               classes {@code run} method does nothing.
	 * @param threadName the name of the thread
	 * @return the new and unstarted Thread object
	 */
	public static Thread newPlatformThread(Runnable target, String threadName) {
		return new FastThread(target, threadName);
	}

	/**
	 * Creates a new platform {@link Thread} in a specified thread group to run
	 * the given task.
	 * 
	 * @param group  the thread group
	 * @param target the object whose {@code run} method is invoked
	 *               when the thread is started. If null, this
	 *               classes {@code run} method does nothing.
	 * @param threadName the name of the thread
	 * @return the new and unstarted Thread object
	 */
	public static Thread newPlatformThread(ThreadGroup group, Runnable target, String threadName) {
		return new FastThread(group, target, threadName);
	}

	/**
	 * Creates a new virtual thread with the given name to run the given task.
	 * 
	 * @param target the object whose {@code run} method is invoked
	 *               when the thread is started. If null, the thread
	 *               does nothing when started.
	 * @param threadName the name of the thread
	 * @return unstarted new virtual thread 
	 */
	public static Thread newVirtualThread(Runnable target, String threadName) {
		FastAction action = new FastAction(target);
		// A virtual thread cannot be a FastThread, so the same FastAction serves as both the task
		// and the handler. The handler is the only marker FastThreadHolder can use to find the
		// context map.
		return Thread.ofVirtual().name(threadName).uncaughtExceptionHandler(action).unstarted(action);
	}

	/**
	 * Creates a new {@code ThreadFactory} that creates platform
	 * {@link Thread} objects.
	 * 
	 * <p>
	 * The threads created by the returned {@link ThreadFactory} will be
	 * {@linkplain Thread#setDaemon(boolean) daemon} threads if the argument
	 * {@code daemon} is {@code true}; otherwise, non-daemon threads.
	 * 
	 * <p>
	 * The threads created by the {@link ThreadFactory} will have the given
	 * priority.
	 * 
	 * @param daemon     whether to create daemon or non-daemon threads
	 * @param priority   the priority of the platform threads
	 * @param threadNamePrefix A name prefix for the names of Threads derived from the factory
	 * @return new {@link ThreadFactory}.
	 * @see #newThread(Runnable runnable)
	 */
	public static FastThreadFactory newPlatformFactory(String threadNamePrefix, int priority, boolean daemon) {
		return new FastThreadFactory(threadNamePrefix, priority, daemon, true);
	}

	/**
	 * Creates a new {@code ThreadFactory} that creates virtual
	 * {@link Thread} objects.
	 * 
	 * <p>
	 * The {@linkplain ThreadFactory#newThread(Runnable) newThread} method of the
	 * {@code ThreadFactory} created by this method accepts a {@code null} task,
	 * the {@code Thread} created with a {@code null} task does nothing when
	 * started (the thread terminates without invoking any other method).
	 * 
	 * @param threadNamePrefix A name prefix for the names of Threads derived from the factory
	 * @return new {@link ThreadFactory}.
	 * @see #newThread(Runnable runnable)
	 */
	public static FastThreadFactory newVirtualFactory(String threadNamePrefix) {
		// Priority and daemon are unused in virtual mode; virtual threads are always daemon with
		// normal priority.
		return new FastThreadFactory(threadNamePrefix, 0, false, false);
	}

	/**
	 * create a new thread name for {@link FastThreadFactory#newThread(Runnable runnable)}
	 * 
	 * @return thread name
	 */
	public static String nextThreadName() {
		return nextThreadName(DEF_PREFIX);
	}
	
	/**
	 * create a new thread name for {@link FastThreadFactory#newThread(Runnable runnable)}
	 * 
	 * @param prefix thread name prefix
	 * @return thread name
	 */
	public static String nextThreadName(String prefix) {
		StringBuilder sb = new StringBuilder(48);
		// A null or empty prefix falls back to the default prefix.
		sb.append(StringUtils.isEmpty(prefix) ? DEF_PREFIX : prefix);
		// Adds the separator only when it is missing. For example, "AT" becomes "AT_" followed by
		// the id, and "job_" stays "job_" followed by the id.
		if (sb.charAt(sb.length() - 1) != '_') {
			sb.append('_');
		}
		sb.append(IdUtil.next());
		return sb.toString();
	}

	private final String threadNamePrefix;
	private final int threadPriority;
	private final boolean daemon;
	private final boolean platformThread;
	
	/**
	 * Private; instances come only from newPlatformFactory or newVirtualFactory.
	 */
	private FastThreadFactory(String threadNamePrefix, int priority, boolean daemon, boolean platformThread) {
		this.threadNamePrefix = threadNamePrefix;
		this.threadPriority = priority;
		this.daemon = daemon;
		this.platformThread = platformThread;
	}

	/**
	 * Return a new Thread object
	 * 
	 * @param r task execute object
	 * @return the new and unstarted Thread object, You need to execute the start method by yourself
	 */
	@Override
	public final Thread newThread(@Nullable Runnable r) {
		String threadName = nextThreadName(threadNamePrefix);
		Thread t;
		if (platformThread) {
			t = newPlatformThread(r, threadName);
			// A platform thread inherits daemon status and priority from the creating thread, so
			// both are reset here. This must happen before start(), which is why the thread is
			// returned unstarted. setPriority is capped by the thread group's maximum.
			if (t.isDaemon() != daemon) {
				t.setDaemon(daemon);
			}
			if (t.getPriority() != threadPriority) {
				t.setPriority(threadPriority);
			}
		} else {
			t = newVirtualThread(r, threadName);
		}
		// Called on the unstarted thread. newThread is final, so subclasses customize threads only
		// through this hook.
		afterCreated(t);
		return t;
	}
	
	/**
	 * This is called after the creation of a new thread is completed, 
	 * and the subclass implements this method
	 * 
	 * @param t newly created thread
	 */
	protected void afterCreated(Thread t) {
		
	}

}
