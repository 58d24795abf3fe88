/*
 * Resource that hands out sub-resources of a requested length, reports spare capacity and takes
 * them back.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

public interface NetAllocatableResource <T> extends NetResource<T> {
	
	boolean hasFreeResources();
	boolean hasBusyResources();
	
	long freeCapacity();
	NetResource<T> allocate(long length);
	void recycle(NetResource<T> resource);
	
}
