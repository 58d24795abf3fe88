/*
 * Lends variable-sized runs of fixed-size cells from one resource, tracking used cells in a BitSet
 * along with a running free count. allocate rounds the request up to whole cells, finds the first
 * long enough run of free cells, marks it used and returns a NetSubResource over it. recycle
 * clears that run again when the slice is released. allocate, recycle and release are synchronized
 * on the table.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

import java.util.BitSet;

import org.cyralio.lite.common.util.NumUtil;

public class NetResourceTable<T> extends AbstractNetResource<T> implements NetAllocatableResource<T> {

	protected final int cellCount;
	protected final long cellCapacity;
	private final BitSet cellMap;
	private volatile int freeCellCount;
	private volatile long lastActiveTime = System.currentTimeMillis();

	public NetResourceTable(T raw, long resourceCapacity, long cellCapacity) {
		this(raw, 0, resourceCapacity, cellCapacity);
	}

	public NetResourceTable(T raw, long resourceOffset, long resourceCapacity, long cellCapacity) {
		super(raw, resourceOffset, resourceCapacity);
		// Whole cells only, so a trailing remainder smaller than cellCapacity is never lent.
		this.cellCount = (int) (resourceCapacity / cellCapacity);
		this.cellCapacity = cellCapacity;
		this.cellMap = new BitSet(cellCount);
		this.freeCellCount = cellCount;
	}

	public NetResourceTable(NetResource<T> resource, long cellCapacity) {
		super(resource);
		this.cellCount = (int) (resource.resourceLength() / cellCapacity);
		this.cellCapacity = cellCapacity;
		this.cellMap = new BitSet(cellCount);
		this.freeCellCount = cellCount;
	}

	public int cellCount() {
		return cellCount;
	}

	public long cellCapacity() {
		return cellCapacity;
	}

	@Override
	public long freeCapacity() {
		return freeCellCount * cellCapacity;
	}

	public long lastActiveTime() {
		return lastActiveTime;
	}

	@Override
	public boolean hasFreeResources() {
		return freeCellCount > 0;
	}

	@Override
	public boolean hasBusyResources() {
		return freeCellCount < cellCount;
	}

	@Override
	public synchronized NetResource<T> allocate(long capacity) {
		if (isReleased()) {
			return null;
		}

		lastActiveTime = System.currentTimeMillis();
		// Example: a request of 5000 with 4096-unit cells rounds up to 8192, so 2 cells.
		long allocateCapacity = NumUtil.plus.ceilMultipleOf(capacity, cellCapacity);
		int allocateCount = (int) (allocateCapacity / cellCapacity);
		int cellOffset = findCellOffset(allocateCount);
		if (cellOffset == -1) {
			return null;
		}

		setBit(cellOffset, allocateCount, true);
		// Example: cellOffset 2 with 4096-unit cells at resourceOffset 0 gives 8192.
		long resourceOffset = this.resourceOffset + cellOffset * cellCapacity;
		long resourceLength = allocateCount * cellCapacity;
		return new NetSubResource<>(this, resourceOffset, resourceLength);
	}

	private int findCellOffset(int count) {
		// Quick reject: the run cannot fit when fewer cells than that are free in total.
		if (count > freeCellCount) {
			return -1;
		}

		BitSet map = cellMap;
		// First fit: each candidate start is a clear bit, and if a used cell appears among the
		// next count-1 cells the search resumes after it. Example with 8 cells, cells 1 and 4 used
		// and count 3: start 0 fails at 1, start 2 fails at 4, and start 5 fits and is returned.
		int off = map.nextClearBit(0);
		int pcount = cellCount, len = count - 1, testOff;
		while (off < pcount) {
			if (count == 1)
				return off;
			if (off + count > pcount) {
				return -1;
			}
			testOff = isFree(map, off + 1, len);
			if (testOff == -1) {
				return off;
			}
			off = map.nextClearBit(testOff + 1);
		}

		return -1;
	}

	/**
	 * Returns the index of the first used cell among len cells from off, or -1 when all are free.
	 */
	private static int isFree(BitSet map, int off, int len) {
		for (int i = 0; i < len; i++, off++) {
			if (map.get(off)) {
				return off;
			}
		}
		return -1;
	}

	private void setBit(int cellOffset, int count, boolean used) {
		if (count == 1) {
			cellMap.set(cellOffset, used);
		} else {
			cellMap.set(cellOffset, cellOffset + count, used);
		}
		if (used) {
			freeCellCount -= count;
		} else {
			freeCellCount += count;
		}
	}

	@Override
	public synchronized void recycle(final NetResource<T> resource) {
		lastActiveTime = System.currentTimeMillis();
		int cellOffset = (int) ((resource.resourceOffset() - this.resourceOffset) / cellCapacity);
		// The slice's offset and length map back to the run of cells that allocate marked.
		int count = (int) (resource.resourceLength() / cellCapacity);
		setBit(cellOffset, count, false);
	}

	@Override
	public synchronized boolean release() {
		// The backing resource is released only once every lent cell has come back; otherwise
		// false is returned and nothing changes.
		if (!hasBusyResources()) {
			return super.release();
		}
		return false;
	}
}
