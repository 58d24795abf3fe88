/*
 * Serves fixed-size blocks from one page pool per block level, chosen by the caller's block index.
 * Each NetAllocatePage scans freePages without a lock and takes its own monitor only to add a
 * page, move a busy page back or release idle pages. A version counter, bumped on each such
 * change, tells a thread that found no block whether to rescan or create a page. The monitor
 * thread reaches clearIdleResources, which sweeps every level.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import java.util.Iterator;

import org.cyralio.lite.common.util.NumUtil;
import org.cyralio.lite.common.util.collection.DefaultDeque;
import org.cyralio.lite.common.util.collection.DequeNode;

class NetAllocatorCenterArea<T> implements NetAllocatorArea<T> {

	protected final NetAllocator<T> allocator;
	protected final NetAllocatePage<T>[] pages;

	@SuppressWarnings("unchecked")
	public NetAllocatorCenterArea(NetAllocator<T> allocator) {
		this.allocator = allocator;
		// Index i serves blocks of BASE_BLOCK_CAPACITY << i, so the blockIndex passed to
		// allocateBlock must lie in [0, blockLevels).
		this.pages = new NetAllocatePage[allocator.blockLevels];
		for (int i = 0, len = pages.length; i < len; i++) {
			pages[i] = new NetAllocatePage<>(allocator, i);
		}
	}

	@Override
	public NetAllocator<T> allocator() {
		return allocator;
	}

	@Override
	public NetResource<T> allocateBlock(int blockIndex) {
		return pages[blockIndex].allocateBlock();
	}

	protected void clearIdleResources(long currentTime, long idleTimeout) {
		for (NetAllocatePage<T> pageList : pages) {
			pageList.clearIdleResources(currentTime, idleTimeout);
		}
	}

	protected static class NetAllocatePage<T> {

		private final NetAllocator<T> allocator;

		private final DefaultDeque<NetResourcePage<T>> freePages;
		private final DefaultDeque<NetResourcePage<T>> busyPages;
		private final int blockCapacity;
		private final int pageCapacity;
		private volatile long lastActiveTime;
		/**
		 * Incremented under the lock whenever pages are added, moved back from busyPages or
		 * released, so a caller can tell whether the pool changed since it scanned.
		 */
		private volatile long version = 0;

		protected NetAllocatePage(NetAllocator<T> allocator, int blockIndex) {
			this.allocator = allocator;
			this.blockCapacity = NetAllocator.BASE_BLOCK_CAPACITY << blockIndex;
			// blocks per page: 512 KiB worth, clamped to [32, 512]
			int blockCount = NumUtil.plus.between(524288 / blockCapacity, 32, 512);
			// Example: a 4096-unit block gives 128 blocks and a 524288-unit page; a 65536-unit
			// block gives 8, raised to 32, so a 2097152-unit page.
			this.pageCapacity = blockCapacity * blockCount;
			this.freePages = new DefaultDeque<>();
			this.busyPages = new DefaultDeque<>();
			this.lastActiveTime = System.currentTimeMillis();
		}

		public long version() {
			return version;
		}

		protected NetResource<T> allocateBlock() {
			lastActiveTime = NetAllocatorMonitor.monitorCurrentTime;
			long version;
			for (;;) {
				// The version is read before scanning, so a change made by another thread during
				// the scan leads to a rescan instead of a new page. The result is null only when
				// no page has a block and the allocator supplies no new page.
				version = version();
				NetResource<T> block = allocateBlock0();
				if (block != null)
					return block;
				if (!tryAllocatePage(version))
					return null;
			}
		}

		private NetResource<T> allocateBlock0() {
			NetResourcePage<T> page;
			NetResource<T> block;
			for (DequeNode<NetResourcePage<T>> node = freePages.headerNode(); node != null; node = node.next()) {
				// Full pages can stay in freePages until clearIdleResources moves them, so pages
				// are tried in order until one yields a block.
				if ((page = node.getValue()) != null && (block = page.allocate(1)) != null)
					return block;
			}
			return null;
		}

		private boolean tryAllocatePage(final long version) {
			// This unlocked check is repeated under the lock: if another thread already changed
			// the pool, success is reported so the caller rescans.
			if (version() != version)
				return true;

			synchronized (this) {
				if (version() != version)
					return true;

				// Reusing a busy page that has regained free blocks comes before allocating a new
				// page.
				if (swapBusyToFreePages(false)) {
					this.version++;
					return true;
				}

				NetResource<T> resource = allocator.allocateResource(pageCapacity);
				if (resource == null)
					return false;
				NetResourcePage<T> page = new NetResourcePage<>(resource, blockCapacity);
				freePages.add(page);
				this.version++;
				return true;
			}
		}

		private boolean swapBusyToFreePages(boolean all) {
			boolean swapped = false;
			for (Iterator<NetResourcePage<T>> iterator = busyPages.iterator(); iterator.hasNext();) {
				NetResourcePage<T> page = iterator.next();
				if (page == null || page.isReleased()) {
					iterator.remove();
					continue;
				}

				if (!page.hasFreeResources())
					continue;

				iterator.remove();
				freePages.add(page);
				swapped = true;

				if (!all)
					break;
			}
			return swapped;
		}

		protected void clearIdleResources(long currentTime, long idleTimeout) {
			long idle = currentTime - idleTimeout;
			// Example: currentTime 100000 and idleTimeout 30000 give a cutoff of 70000, so a level
			// last active at 80000 is left alone.
			if (lastActiveTime > idle)
				return;

			synchronized (this) {
				boolean cleared = false;
				swapBusyToFreePages(true);

				for (Iterator<NetResourcePage<T>> iterator = freePages.iterator(); iterator.hasNext();) {
					NetResourcePage<T> freePage = iterator.next();
					if (freePage.release()) {
						iterator.remove();
						if (NetResourceUtil.log.isDebugEnabled())
							NetResourceUtil.log.debug("[" + allocator.resourceFactory.getClass().getSimpleName()
									+ "]clear page:" + freePage.resourceLength());
						cleared = true;
					} else {
						// Full pages that were not released move to busyPages so later scans skip
						// them.
						if (!freePage.hasFreeResources()) {
							iterator.remove();
							busyPages.add(freePage);
						}
					}
				}

				if (cleared) {
					version++;
				}
			}
		}

	}

}
