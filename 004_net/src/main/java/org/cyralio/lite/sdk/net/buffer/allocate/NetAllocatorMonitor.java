/*
 * Runs one periodic task, started in the static initializer every 1000 ms, that refreshes the
 * shared monitorCurrentTime clock and asks each still-reachable registered allocator to clear idle
 * resources. Allocators are held through weak references, so registering does not keep one alive,
 * and entries whose allocator was collected are removed during the sweep. Areas read
 * monitorCurrentTime instead of the system clock, so their activity times move in steps of about
 * one period.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.cyralio.lite.common.thread.FastThreadFactory;
import org.cyralio.lite.util.concurrent.PeriodMonitor;

class NetAllocatorMonitor {

	/**
	 * Idle timeouts in milliseconds for the allocator, center, second and first areas, in that
	 * order. This preset keeps idle resources longest, while HIGH_IDLE_TIMEOUT uses 5000 for all
	 * four.
	 */
	static final IdleTimeoutConfig LOW_IDLE_TIMEOUT = new IdleTimeoutConfig(720_000, 360_000, 180_000, 90_000);
	static final IdleTimeoutConfig MEDIUM_IDLE_TIMEOUT = new IdleTimeoutConfig(60_000, 30_000, 15_000, 15_000);
	static final IdleTimeoutConfig HIGH_IDLE_TIMEOUT = new IdleTimeoutConfig(5_000, 5_000, 5_000, 5_000);
	static final long MONITOR_PERIOD_TIME = 1_000;
	static long monitorCurrentTime;

	private static final ConcurrentLinkedDeque<WeakReference<NetAllocator<?>>> ALLOCATORS = new ConcurrentLinkedDeque<>();
	private static final PeriodMonitor MONITOR = new PeriodMonitor(FastThreadFactory.newPlatformFactory("CR", 8, true),
			NetAllocatorMonitor::clearIdleResources, MONITOR_PERIOD_TIME);

	static {
		monitorCurrentTime = System.currentTimeMillis();
		MONITOR.start();
	}

	private static void clearIdleResources() {
		// The clock is refreshed before the sweep so each area compares against the time of this
		// pass.
		monitorCurrentTime = System.currentTimeMillis();
		Iterator<WeakReference<NetAllocator<?>>> iterator = ALLOCATORS.iterator();
		while (iterator.hasNext()) {
			WeakReference<NetAllocator<?>> weakReference = iterator.next();
			NetAllocator<?> allocator = weakReference.get();
			if (allocator == null) {
				iterator.remove();
				continue;
			}

			allocator.clearIdleResources();
		}
	}

	static synchronized void addAllocator(NetAllocator<?> allocator) {
		ALLOCATORS.add(new WeakReference<>(allocator));
	}

	static class IdleTimeoutConfig {

		final long allocatorTimeout;
		final long centerAreaTimeout;
		final long secondAreaTimeout;
		final long firstAreaTimeout;

		public IdleTimeoutConfig(long allocatorTimeout, long centerAreaTimeout, long secondAreaTimeout,
				long firstAreaTimeout) {
			this.allocatorTimeout = allocatorTimeout;
			this.centerAreaTimeout = centerAreaTimeout;
			this.secondAreaTimeout = secondAreaTimeout;
			this.firstAreaTimeout = firstAreaTimeout;
		}

	}

}
