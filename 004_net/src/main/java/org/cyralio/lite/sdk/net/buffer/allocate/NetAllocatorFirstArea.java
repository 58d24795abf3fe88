/*
 * Cache area bound to the thread that constructed it: a recycled block is kept in its per-form
 * array only when recycle runs on that thread and the array accepts the block; otherwise the block
 * is destroyed.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

class NetAllocatorFirstArea<T> extends NetAllocatorCacheArea<T> {

	private final Thread areaThread;

	public NetAllocatorFirstArea(int cacheCapacity, NetAllocatorArea<T> parentArea) {
		super(cacheCapacity, parentArea);
		this.areaThread = Thread.currentThread();
	}

	public boolean isAlive() {
		return areaThread.isAlive();
	}

	@Override
	protected void recycleBlock(NetLocalResourceBlock<T> resourceBlock) {
		lastActiveTime = NetAllocatorMonitor.monitorCurrentTime;
		if (areaThread != Thread.currentThread() || !getBlockArray(resourceBlock.form).array.add(resourceBlock))
			resourceBlock.destroy();
	}

}
