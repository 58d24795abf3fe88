/*
 * Base class for array-backed collections. It holds an Object array that may be null until first
 * needed, and a size count that subclasses keep up to date. Capacity grows through ensureCapacity0
 * and shrinks through trimCapacity0. clear resets the size and drops any array longer than 16384
 * slots.
 */
package org.cyralio.lite.common.util.collection;

import java.util.Arrays;

import org.cyralio.lite.common.util.CollUtil;

public class AbstractArray {

	private static final int CLEAR_THRESHOLD_CAPACITY = 1 << 14;

	private final int increaseCapacity;
	protected Object[] array;
	protected int size;

	public AbstractArray() {
		this(0, -1);
	}

	public AbstractArray(int initializeCapacity) {
		this(initializeCapacity, -1);
	}

	public AbstractArray(int initializeCapacity, int increaseCapacity) {
		// A capacity below 1 defers allocation, so the array can be null; capacity, size and
		// isEmpty all treat null as empty.
		this.array = initializeCapacity < 1 ? null : new Object[initializeCapacity];
		this.increaseCapacity = increaseCapacity;
		this.size = 0;
	}

	public AbstractArray ensureCapacity(int capacity) {
		ensureCapacity0(capacity, this.increaseCapacity);
		return this;
	}

	protected final void ensureCapacity0(int capacity, int incMultiple) {
		final Object[] localArray = this.array;
		// The first allocation skips the growth rule and takes at least two slots.
		if (localArray == null)
			this.array = new Object[Math.max(capacity, 2)];
		else if (localArray.length < capacity)
			this.array = Arrays.copyOf(localArray, getNewCapacity(capacity, incMultiple));
	}

	protected AbstractArray trimCapacity() {
		trimCapacity0(this.size);
		return this;
	}

	protected final void trimCapacity0(int targetSize) {
		final Object[] localArray = this.array;
		// Trimming to a target below 1 releases the array instead of keeping a zero-length one.
		if (localArray != null && localArray.length > targetSize)
			this.array = targetSize < 1 ? null : Arrays.copyOf(localArray, targetSize);
	}

	/**
	 * With no step (incMultiple < 1), capacity grows by half, so 10 becomes 15. Otherwise the
	 * result is a multiple of the step: capacity 5 with step 2 gives 2, then 4, bumped to 6. When
	 * the quotient is 32 or more, a tenth extra is added: capacity 80 with step 2 gives 40 + 4 =
	 * 44, times 2 = 88.
	 */
	private static int getNewCapacity(int capacity, int incMultiple) {
		if (incMultiple < 1)
			return capacity + (capacity >> 1);
		int v = capacity / incMultiple;
		if (v >= 32) {
			v += v / 10;
			v *= incMultiple;
		} else {
			v *= incMultiple;
			if (v < capacity) {
				v += incMultiple;
			}
		}
		return v;
	}

	public int capacity() {
		final Object[] localArray = this.array;
		return localArray == null ? 0 : localArray.length;
	}

	public int size() {
		return this.array == null ? 0 : this.size;
	}

	public boolean isEmpty() {
		return this.array == null || this.size == 0;
	}

	public void clear() {
		clear0(CLEAR_THRESHOLD_CAPACITY);
	}

	protected final void clear0(int clearNullThreshold) {
		final int localSize = this.size;
		final Object[] localArray = this.array;
		if (localArray != null) {
			CollUtil.arrayFillNull(localArray, localSize);
			// A large array is dropped rather than kept, so a cleared collection does not hold a
			// big buffer; the next ensureCapacity0 allocates a fresh one.
			if (localArray.length > clearNullThreshold)
				this.array = null;
		}
		this.size = 0;
	}

}
