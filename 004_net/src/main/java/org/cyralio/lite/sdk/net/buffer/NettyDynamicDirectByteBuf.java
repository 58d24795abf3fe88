/*
 * Exposes a NetDynamicByteBuffer's block list to Netty as NIO buffers, one ByteBuffer per block
 * touched by a range, or a single merged view. It offers no backing array and no memory address.
 */
package org.cyralio.lite.sdk.net.buffer;

import io.netty.buffer.Unpooled;
import io.netty.util.internal.RecyclableArrayList;

import java.nio.ByteBuffer;

import org.cyralio.lite.common.util.CollUtil;

/**
 * 数据缓冲区
 */
public class NettyDynamicDirectByteBuf extends NettyByteBuf<NetDynamicByteBuffer> {
	public NettyDynamicDirectByteBuf(NettyByteBufAllocator allocator, NetDynamicByteBuffer buffer,
			int initializeCapacity, int maxCapacity) {
		super(allocator, buffer, initializeCapacity, maxCapacity);
	}

	@Override
	public int nioBufferCount() {
		// One NIO buffer per block in the NetDynamicByteBuffer.
		return buffer.rawBuffer().size();
	}

	@Override
	public ByteBuffer nioBuffer(int index, int length) {
		int count = nioBufferCount();
		if (count == 0) {
			return Unpooled.EMPTY_BUFFER.nioBuffer();
		}

		if (count == 1) {
			// Returns the block's own ByteBuffer rather than a duplicate, so a later lookup on
			// this buffer moves the same position and limit.
			ByteBuffer buf = buffer._getBuffer(index);
			buf.limit(buf.position() + length);
			return buf;
		}

		// 多块时合并复制为单个buffer
		ByteBuffer merged = ByteBuffer.allocate(length);
		for (ByteBuffer buf : nioBuffers(index, length)) {
			merged.put(buf);
		}
		return merged.flip();
	}

	@Override
	public ByteBuffer internalNioBuffer(int index, int length) {
		// 获得
		ByteBuffer buf = nioBuffer(index, length);
		if (buf == null) {
			throw new UnsupportedOperationException();
		}

		// 返回
		return buf;
	}

	@Override
	public ByteBuffer[] nioBuffers(int index, int length) {
		RecyclableArrayList list = RecyclableArrayList.newInstance(nioBufferCount());

		try {
			int chunk;

			while (length > 0) {
				// 根据索引获取buf
				ByteBuffer buf = buffer._getBuffer(index).duplicate();

				// 本段长度
				chunk = Math.min(buf.remaining(), length);
				// A piece ends at the block end or when the length runs out: with blocks splitting
				// at 16384, index 16000 and length 1000 give pieces of 384 and 616.
				buf.limit(buf.position() + chunk);
				list.add(buf);
				index += chunk;

				length -= chunk;
			}

			return CollUtil.toArray(list, ByteBuffer.class);
		} finally {
			// Hands the pooled list back to Netty's recycler even if a lookup throws.
			list.recycle();
		}
	}

	@Override
	public boolean hasArray() {
		return false;
	}

	@Override
	public byte[] array() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int arrayOffset() {
		throw new UnsupportedOperationException();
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
