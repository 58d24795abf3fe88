/*
 * Exposes a NetSingleByteArrayBuffer's single byte-array block to Netty, so array access is
 * supported and each NIO view wraps that array directly.
 */
package org.cyralio.lite.sdk.net.buffer;

import java.nio.ByteBuffer;

import org.cyralio.lite.sdk.net.buffer.allocate.NetResourceBlock;

/**
 * 数据缓冲区
 */
public class NettySingleHeapByteBuf extends NettyByteBuf<NetSingleByteArrayBuffer> {
	public NettySingleHeapByteBuf(NettyByteBufAllocator allocator, NetSingleByteArrayBuffer buffer,
			int initializeCapacity, int maxCapacity) {
		super(allocator, buffer, initializeCapacity, maxCapacity);
	}

	@Override
	public int nioBufferCount() {
		return 1;
	}

	@Override
	public ByteBuffer nioBuffer(int index, int length) {
		NetResourceBlock<byte[]> block = buffer._getBuffer(index);
		// ByteBuffer.wrap does not copy, so writes through the result change this buffer's bytes.
		return ByteBuffer.wrap(block.raw(), block.getBlockPos(index), length);
	}

	@Override
	public ByteBuffer internalNioBuffer(int index, int length) {
		return nioBuffer(index, length);
	}

	@Override
	public ByteBuffer[] nioBuffers(int index, int length) {
		return new ByteBuffer[] { nioBuffer(index, length) };
	}

	@Override
	public boolean hasArray() {
		return true;
	}

	@Override
	public byte[] array() {
		// Before the first allocation this is EMPTY_BLOCK's array.
		return buffer._getBuffer(0).raw();
	}

	@Override
	public int arrayOffset() {
		// The block's start position within the array, so index 0 of this buffer is
		// array()[arrayOffset()].
		return buffer._getBuffer(0).blockStartPos();
	}

	@Override
	public boolean hasMemoryAddress() {
		return false;
	}

	@Override
	public long memoryAddress() {
		throw new UnsupportedOperationException();
	}
}
