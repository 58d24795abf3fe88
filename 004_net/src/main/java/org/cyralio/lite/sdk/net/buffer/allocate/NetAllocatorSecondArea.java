/*
 * Shared cache area: a recycled block goes back into the array for its form, whatever thread
 * returns it, and is destroyed when the array does not accept it.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

class NetAllocatorSecondArea<T> extends NetAllocatorCacheArea<T> {

	public NetAllocatorSecondArea(int cacheCapacity, NetAllocatorArea<T> parentArea) {
		super(cacheCapacity, parentArea);
	}

	@Override
	protected void recycleBlock(NetLocalResourceBlock<T> resourceBlock) {
		lastActiveTime = NetAllocatorMonitor.monitorCurrentTime;
		if (!getBlockArray(resourceBlock.form).array.add(resourceBlock))
			resourceBlock.destroy();
	}

}
