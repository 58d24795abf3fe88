/*
 * Contract for an allocation tier: name the owning allocator and supply a resource for a block
 * level.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

interface NetAllocatorArea <T> {

	NetAllocator<T> allocator();
	NetResource<T> allocateBlock(int form);
	
}
