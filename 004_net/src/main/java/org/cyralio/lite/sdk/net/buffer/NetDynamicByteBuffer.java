/*
 * Grows a byte buffer as a list of ByteBuffer blocks, each covering a range of positions from its
 * startPos. While pooled, it adds blocks from the allocator's pool. Once a request exceeds 64 KiB
 * or the pool returns null, it copies all written data into one direct block and afterwards
 * appends only direct blocks. _getBuffer maps a position to the block holding it and positions
 * that block's ByteBuffer there for the caller.
 */
package org.cyralio.lite.sdk.net.buffer;

import java.nio.ByteBuffer;

import org.cyralio.lite.common.Releasable;
import org.cyralio.lite.common.util.NumUtil;
import org.cyralio.lite.common.util.collection.DynamicArray;
import org.cyralio.lite.sdk.net.buffer.allocate.NetResource;
import org.cyralio.lite.sdk.net.buffer.allocate.NetResourceBlock;

/**
 * 动态变化的缓冲区(直接缓冲区)
 */
public class NetDynamicByteBuffer extends NetByteBuffer<DynamicArray<NetResourceBlock<ByteBuffer>>> implements Releasable {
	/**
	 * Largest capacity served from pooled blocks; any larger request switches to direct blocks.
	 */
	private static final int MAX_POOL_BUFFER_CAPACITY = 64 * 1024;
	/**
	 * Direct block sizes are multiples of 1 << 14 = 16384 bytes.
	 */
	private static final int DIRECT_BUFFER_BLOCK_SHIFT = 14;
	private static final int DIRECT_BUFFER_BLOCK_CAPACITY = 1 << DIRECT_BUFFER_BLOCK_SHIFT;

	/**
	 * Cleared by changeToDirectBlock and never set back, so growth stays direct from then on.
	 */
	private boolean pooled = true;

	/**
	 * Rounds up to a multiple of 16384: 20000 >>> 14 << 14 gives 16384, which is below 20000, so
	 * 32768 is returned; 32768 stays 32768.
	 */
	private static int normalizeCapacity(int capacity) {
		int rounded = capacity >>> DIRECT_BUFFER_BLOCK_SHIFT << DIRECT_BUFFER_BLOCK_SHIFT;
		if (rounded < capacity) {
			return rounded + DIRECT_BUFFER_BLOCK_CAPACITY;
		}
		return rounded;
	}

	public NetDynamicByteBuffer() {
		this(0);
	}

	public NetDynamicByteBuffer(int initializeCapacity) {
		super(new DynamicArray<NetResourceBlock<ByteBuffer>>(2, 2));
		if (initializeCapacity > 0) {
			ensureCapacity(initializeCapacity);
		}
	}

	public boolean isPooled() {
		return pooled;
	}

	@Override
	protected ByteBuffer _getBuffer(int pos) {
		DynamicArray<NetResourceBlock<ByteBuffer>> resources = raw;
		// With a single block the position search is skipped.
		if (resources.size() == 1) {
			return getByteBuffer0(resources.get(0), pos);
		}

		// 找位置
		for (int i = 0, len = resources.size(); i < len; i++) {
			NetResourceBlock<ByteBuffer> block = resources.directGet(i);
			// Blocks are added with rising startPos, so the first block whose end lies past pos is
			// the one holding it.
			if (pos < block.endPos()) {
				return getByteBuffer0(block, pos);
			}
		}

		// 都不满足
		return null;
	}

	protected final ByteBuffer getByteBuffer0(NetResourceBlock<ByteBuffer> block, int pos) {
		ByteBuffer buffer = block.raw();
		// Changes the shared ByteBuffer's limit and position in place, so the caller sees the
		// bytes from pos up to the block end.
		return buffer.limit(block.blockEndPos()).position(block.getBlockPos(pos));
	}

	@Override
	protected void ensureCapacityImpl(int currentCapacity, int newCapacity) {
		if (pooled) {
			// 池化模式, 超过上限时转为直接空间
			if (newCapacity > MAX_POOL_BUFFER_CAPACITY) {
				capacity = changeToDirectBlock(newCapacity);
			} else {
				capacity = increasePooledBlock(currentCapacity, newCapacity);
			}
		} else {
			// 从直接空间到直接空间
			capacity = increaseDirectBlock(currentCapacity, newCapacity);
		}
	}

	/**
	 * 改变到直接缓冲区模式
	 * 
	 * @param newCapacity
	 *            新大小
	 * @return 实际大小
	 */
	protected int changeToDirectBlock(int newCapacity) {
		DynamicArray<NetResourceBlock<ByteBuffer>> resources = raw;
		int blockCapacity = normalizeCapacity(newCapacity);
		NetResourceBlock<ByteBuffer> block = allocator.directAllocate(blockCapacity);
		block.startPos(0);

		// 转储一个大的
		ByteBuffer target = block.raw();
		target.position(0);

		// Copies up to the larger of writePos and markWritePos, so bytes behind a marked write
		// position survive the move.
		for (int rpos = 0, wpos = (markWritePos == -1 ? writePos : Math.max(writePos, markWritePos)); rpos < wpos;) {
			ByteBuffer source = _getBuffer(rpos);
			if (source == null) {
				break;
			}

			// 算三者中的最小值
			int minReadLength = NumUtil.plus.min(target.remaining(), wpos - rpos, source.remaining());

			// 拷贝到对应的位置
			source.limit(source.position() + minReadLength);
			// Each pass copies the smallest of target space, bytes still to copy and the source
			// block's remainder; the limit set above stops put from taking more.
			target.put(source);
			rpos += minReadLength;
		}

		// 释放资源
		for (int i = 0, len = resources.size(); i < len; i++) {
			NetResource<ByteBuffer> resource = resources.directGet(i);
			resource.release();
		}

		// The old blocks were released above; the list now holds only the new direct block, which
		// starts at position 0.
		resources.clear();
		resources.add(block);
		pooled = false;

		return blockCapacity;
	}

	protected int increasePooledBlock(int currentCapacity, int newCapacity) {
		// Each pooled request is at least the current capacity: growing 4096 to 5000 asks for 4096
		// more, not 904.
		int allocateCapacity = Math.max(currentCapacity, newCapacity - currentCapacity);

		while (currentCapacity < newCapacity) {
			NetResourceBlock<ByteBuffer> block = allocator.allocate(allocateCapacity);

			// 拿不到就去新的方案
			if (block == null) {
				// A null from the pool ends pooled growth; blocks already added in this call are
				// copied and released along with the rest.
				return changeToDirectBlock(newCapacity);
			}

			block.startPos(currentCapacity);
			currentCapacity += block.resourceLength();
			this.capacity = currentCapacity;
			raw.add(block);
		}

		return currentCapacity;
	}

	protected int increaseDirectBlock(int currentCapacity, int newCapacity) {
		// Only the missing amount is allocated, rounded up: growing 16384 to 20000 adds a
		// 16384-byte block at 16384, giving 32768.
		int blockCapacity = normalizeCapacity(newCapacity - currentCapacity);
		NetResourceBlock<ByteBuffer> block = allocator.directAllocate(blockCapacity);
		block.startPos(currentCapacity);
		raw.add(block);
		return currentCapacity + blockCapacity;
	}

	@Override
	public void release() {
		// Releases every block; the block list itself is not cleared.
		for (int i = 0, len = raw.size(); i < len; i++) {
			NetResourceBlock<ByteBuffer> block = raw.directGet(i);
			block.release();
		}
	}
}
