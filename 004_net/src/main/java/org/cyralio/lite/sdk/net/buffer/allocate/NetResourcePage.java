/*
 * Splits one resource into equal blocks and lends them one at a time as NetSubResource slices.
 * Free block indices wait in a ring queue. The inherited state counter holds the number of blocks
 * on loan and changes only by compare-and-set, and a state of -1 or below stops new loans.
 * recycle, reached when a slice is released, puts the index back and lowers the counter.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import org.cyralio.lite.util.collection.IntQueue;
import org.cyralio.lite.util.collection.RingIntArray;

public class NetResourcePage<T> extends AbstractNetResource<T> implements NetAllocatableResource<T> {

	protected final int blockCount;
	protected final int blockCapacity;
	protected final RingIntArray freeBlocks;

	public NetResourcePage(T raw, long resourceCapacity, int blockCapacity) {
		this(raw, 0, resourceCapacity, blockCapacity);
	}

	public NetResourcePage(T raw, long resourceOffset, long resourceCapacity, int blockCapacity) {
		super(raw, resourceOffset, resourceCapacity);
		this.blockCapacity = blockCapacity;
		// Any remainder is left unused: a 10000-unit resource with 4096-unit blocks yields 2
		// blocks.
		this.blockCount = (int) (resourceLength / blockCapacity);
		this.freeBlocks = new RingIntArray(blockCount);
		for (int i = 0; i < blockCount; i++) {
			freeBlocks.add(i);
		}
	}

	public NetResourcePage(NetResource<T> resource, int blockCapacity) {
		super(resource);
		this.blockCapacity = blockCapacity;
		this.blockCount = (int) (resourceLength / blockCapacity);
		this.freeBlocks = new RingIntArray(blockCount);
		for (int i = 0; i < blockCount; i++) {
			freeBlocks.add(i);
		}
	}

	@Override
	public NetResource<T> allocate(long capacity) {
		if (isEnabled()) {
			if (freeBlocks.size() > 0 && increaseState()) {
				int offset = freeBlocks.poll();
				// Another thread may take the last index between the size check and poll, so the
				// loan count raised by increaseState is undone.
				if (!IntQueue.isNull(offset)) {
					// Example: resourceOffset 0, index 3 and 4096-unit blocks give offset 12288.
					long subOffset = this.resourceOffset + ((long) offset) * blockCapacity;
					return new NetSubResource<T>(this, subOffset, blockCapacity);
				} else {
					decreaseState();
				}
			}
		}

		return null;
	}

	public int blockCount() {
		return blockCount;
	}

	public int blockCapacity() {
		return blockCapacity;
	}

	@Override
	public void recycle(final NetResource<T> resource) {
		// This reverses the offset computed in allocate, so the resource must be a slice lent by
		// this page.
		int i = (int) ((resource.resourceOffset() - this.resourceOffset) / blockCapacity);
		freeBlocks.add(i);
		decreaseState();
	}

	private boolean increaseState() {
		int s;
		while ((s = this.state) > -1) {
			if (STATE_UPDATER.compareAndSet(this, s, s + 1))
				return true;
		}
		return false;
	}

	private void decreaseState() {
		int s;
		while ((s = this.state) != -1) {
			if (STATE_UPDATER.compareAndSet(this, s, s - 1)) {
				return;
			}
		}
	}

	@Override
	public long freeCapacity() {
		return ((long) freeBlocks.size()) * blockCapacity;
	}

	@Override
	public boolean hasFreeResources() {
		return freeBlocks.size() > 0;
	}

	@Override
	public boolean hasBusyResources() {
		return freeBlocks.size() < blockCount;
	}

}
