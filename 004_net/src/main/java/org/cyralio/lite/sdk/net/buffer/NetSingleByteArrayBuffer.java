/*
 * Keeps a byte buffer in one byte-array block held in a Holder. Each growth allocates a new block,
 * copies the old block's bytes to its start and then releases the old block. A fixed-size pool
 * allocation is tried first; a direct allocation with a rounded size is the fallback.
 */
package org.cyralio.lite.sdk.net.buffer;

import org.cyralio.lite.common.util.NumUtil;
import org.cyralio.lite.sdk.net.buffer.allocate.NetResourceBlock;

/**
 * 字节数组缓冲区(非直接, 单块)
 */
public class NetSingleByteArrayBuffer extends NetByteArrayBuffer<NetSingleByteArrayBuffer.Holder> {
	/**
	 * Mutable slot, so the block can be swapped while the holder given to the superclass stays the
	 * same object.
	 */
	protected static class Holder {
		NetResourceBlock<byte[]> resource;
	}

	public NetSingleByteArrayBuffer() {
		this(0);
	}

	public NetSingleByteArrayBuffer(int initializeCapacity) {
		super(new Holder());
		if (initializeCapacity > 0) {
			ensureCapacity(initializeCapacity);
		}
	}

	@Override
	protected void ensureCapacityImpl(int currentCapacity, int newCapacity) {
		// 首先通过定长分配方案分配
		NetResourceBlock<byte[]> block = null;
		// Requests that fit in the allocator's fixed block size try the pool first.
		int blockCapacity = allocator.getBlockCapacity(newCapacity);

		// 不超过块大小时尝试定长分配
		if (newCapacity <= blockCapacity) {
			block = allocator.allocate(blockCapacity);
		}

		// 定长分配失败
		if (block == null) {
			// 分配小于64k
			if (newCapacity < 64 * 1024) {
				// 向2的n次幂分配空间
				newCapacity = NumUtil.plus.ceilPower2(newCapacity);
			} else {
				// 按32k的倍数分配空间
				newCapacity = NumUtil.plus.ceilMultipleOf(newCapacity, 32 * 1024);
			}

			// 直接分配
			block = allocator.directAllocate(newCapacity);
		}

		// 旧块
		NetResourceBlock<byte[]> oldBlock = raw.resource;
		// The old block's whole length is copied, starting at each block's resource offset.
		if (oldBlock != null) {
			// 考虑复制
			System.arraycopy(oldBlock.raw(), (int) oldBlock.resourceOffset(), block.raw(), (int) block.resourceOffset(),
					(int) oldBlock.resourceLength());
		}

		// 设定回去
		raw.resource = block;
		// capacity becomes the real block length, which can exceed the request after rounding.
		this.capacity = (int) block.resourceLength();

		// 存在旧块就释放
		if (oldBlock != null) {
			// Released only after its bytes were copied into the new block.
			oldBlock.release();
		}
	}

	@Override
	protected NetResourceBlock<byte[]> _getBuffer(int pos) {
		NetResourceBlock<byte[]> block = raw.resource;
		// Before the first allocation EMPTY_BLOCK is returned, so the result is never null.
		return block == null ? EMPTY_BLOCK : block;
	}

	@Override
	public void release() {
		NetResourceBlock<byte[]> resourceBlock = raw.resource;
		if (resourceBlock != null) {
			resourceBlock.release();
		}
	}
}
