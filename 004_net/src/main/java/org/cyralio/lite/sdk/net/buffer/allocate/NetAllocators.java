/*
 * Holds the two process-wide default allocators: one over direct ByteBuffers with 6 block levels
 * and one over byte arrays with 7. Each is built by the supplier given to InstanceHolder, and each
 * accessor returns the held instance.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import java.nio.ByteBuffer;

import org.cyralio.lite.spring.InstanceHolder;

public class NetAllocators {

	private static final InstanceHolder<NetAllocator<ByteBuffer>> DEFAULT_DIRECT_ALLOCATOR_HOLDER = InstanceHolder
			.of(() -> NetAllocator.builder(NetByteBufferResourceFactory.DIRECT_INSTANCE).blockLevels(6).build());
	private static final InstanceHolder<NetAllocator<byte[]>> DEFAULT_HEAP_ALLOCATOR_HOLDER = InstanceHolder
			.of(() -> NetAllocator.builder(NetByteArrayResourceFactory.INSTANCE).blockLevels(7).build());

	public static NetAllocator<ByteBuffer> defaultDirectAllocator() {
		return DEFAULT_DIRECT_ALLOCATOR_HOLDER.get();
	}

	public static NetAllocator<byte[]> defaultHeapAllocator() {
		return DEFAULT_HEAP_ALLOCATOR_HOLDER.get();
	}

}
