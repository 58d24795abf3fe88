/*
 * Netty allocator that builds heap buffers on a single byte-array NetBuffer and direct buffers on
 * a block-list NetBuffer, shared through INSTANCE. The static setters change the maximum capacity
 * of the default direct and heap allocators in NetAllocators.
 */
package org.cyralio.lite.sdk.net.buffer;

import io.netty.buffer.AbstractByteBufAllocator;
import io.netty.buffer.ByteBuf;

import org.cyralio.lite.sdk.net.buffer.allocate.NetAllocators;

/**
 * 数据缓冲区分配器
 */
public class NettyByteBufAllocator extends AbstractByteBufAllocator {
	public static final NettyByteBufAllocator INSTANCE = new NettyByteBufAllocator();

	public static void setDirectMaxCapacity(long v) {
		NetAllocators.defaultDirectAllocator().allocatorMaxCapacity(v);
	}

	public static void setHeapMaxCapacity(long v) {
		NetAllocators.defaultHeapAllocator().allocatorMaxCapacity(v);
	}

	protected NettyByteBufAllocator() {
	}

	@Override
	public ByteBuf newHeapBuffer(int initialCapacity, int maxCapacity) {
		// The NetBuffer starts with at least 4096 bytes while the ByteBuf reports initialCapacity:
		// a request of 100 allocates 4096, but capacity() returns 100.
		return new NettySingleHeapByteBuf(this, new NetSingleByteArrayBuffer(Math.max(initialCapacity, 4 * 1024)),
				initialCapacity, maxCapacity);
	}

	@Override
	public ByteBuf newDirectBuffer(int initialCapacity, int maxCapacity) {
		return new NettyDynamicDirectByteBuf(this, new NetDynamicByteBuffer(Math.max(initialCapacity, 4 * 1024)),
				initialCapacity, maxCapacity);
	}

	@Override
	public boolean isDirectBufferPooled() {
		return true;
	}
}
