/*
 * A Map kept as an array of KeyValue entries and searched linearly, where keys match through a
 * caller-supplied predicate rather than equals. Removal leaves null holes. tailIdx bounds the
 * range that gets scanned. put reuses the first hole, and remove compacts live entries to the
 * front once they fill less than half of that range. Putting a null value removes the key. The
 * key, value and entry views are read-only and read the backing array directly. Iterators capture
 * the array and tailIdx when created.
 */
package org.cyralio.lite.common.util.collection;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.cyralio.lite.common.data.KeyValue;
import org.cyralio.lite.common.util.CollUtil;

public class ArrayMap<K, V> extends AbstractArray implements Map<K, V> {

	/**
	 * Called as test(storedKey, queriedKey) on every key lookup, so it alone decides which keys
	 * are the same.
	 */
	protected final BiPredicate keyEqualFunc;
	/**
	 * One past the last slot that may hold an entry. Slots below it may be null holes, and slots
	 * at or beyond it are unused, so size never exceeds tailIdx.
	 */
	protected int tailIdx;

	public ArrayMap(BiPredicate keyEqualFunc) {
		// Starts with two slots and grows in steps of two. For example, needing capacity 3 gives
		// 3/2 = 1, then 2, bumped to 4.
		super(2, 2);
		this.keyEqualFunc = keyEqualFunc;
		this.tailIdx = 0;
	}

	@Override
	public boolean containsKey(Object key) {
		if (isEmpty()) {
			return false;
		}
		final Object[] localArray = this.array;
		final int len = this.tailIdx;
		for (int i = 0; i < len; i++) {
			final Object e = localArray[i];
			if (e != null) {
				final Map.Entry entry = (Map.Entry) e;
				if (this.keyEqualFunc.test(entry.getKey(), key)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean containsValue(Object value) {
		if (isEmpty()) {
			return false;
		}
		final Object[] localArray = this.array;
		final int len = this.tailIdx;
		for (int i = 0; i < len; i++) {
			final Object e = localArray[i];
			if (e != null) {
				final Map.Entry entry = (Map.Entry) e;
				// Values are compared with Objects.equals, unlike keys, which use the predicate.
				if (Objects.equals(entry.getValue(), value)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public V get(Object key) {
		if (isEmpty()) {
			return null;
		}
		final Object[] localArray = this.array;
		final int len = this.tailIdx;
		for (int i = 0; i < len; i++) {
			final Object e = localArray[i];
			if (e != null) {
				final Map.Entry entry = (Map.Entry) e;
				if (this.keyEqualFunc.test(entry.getKey(), key)) {
					return (V) entry.getValue();
				}
			}
		}
		return null;
	}

	@Nullable
	@Override
	public V put(K key, V value) {
		// A null value is treated as a removal, so put(k, null) returns whatever remove returns.
		if (value == null)
			return remove(key);
		// One scan both looks for the key and records the first hole, so a new entry fills the
		// lowest free slot below tailIdx before it extends past it.
		int firstEmptyIdx = -1;
		if (!isEmpty()) {
			final Object[] localArray = this.array;
			final int len = this.tailIdx;
			for (int i = 0; i < len; i++) {
				final Object e = localArray[i];
				if (e == null) {
					if (firstEmptyIdx == -1)
						firstEmptyIdx = i;
					continue;
				}
				final Map.Entry entry = (Map.Entry) e;
				if (this.keyEqualFunc.test(entry.getKey(), key)) {
					// For an existing key, the entry is updated in place and the result of
					// setValue is returned; size and tailIdx stay the same.
					return (V) entry.setValue(value);
				}
			}
		}
		if (firstEmptyIdx == -1)
			firstEmptyIdx = this.tailIdx;
		ensureCapacity(firstEmptyIdx + 1);
		final Object[] localArray = this.array;
		localArray[firstEmptyIdx] = new KeyValue<>(key, value);
		this.size++;
		// tailIdx only grows when the new entry lands at or past it; filling a hole leaves it
		// unchanged.
		this.tailIdx = Math.max(firstEmptyIdx + 1, this.tailIdx);
		return null;
	}

	@Override
	public V remove(Object key) {
		if (isEmpty()) {
			return null;
		}
		final Object[] localArray = this.array;
		final int len = this.tailIdx;
		for (int i = 0; i < len; i++) {
			final Object e = localArray[i];
			if (e != null) {
				final Map.Entry entry = (Map.Entry) e;
				if (this.keyEqualFunc.test(entry.getKey(), key)) {
					// The slot is nulled rather than shifted, so the other entries keep their
					// positions until resetSlots runs.
					localArray[i] = null;
					this.size--;
					// tailIdx shrinks by one only when the last slot was removed, and earlier
					// holes are not skipped. For example, removing slot 4 while slot 3 is empty
					// leaves tailIdx at 4.
					if (i + 1 == this.tailIdx)
						this.tailIdx = i;
					// Compacts once fewer than half of the scanned slots are live, e.g. size 2
					// with tailIdx 6.
					if (this.size < (this.tailIdx >>> 1))
						resetSlots();
					return (V) entry.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Slides live entries down in their existing order into slots 0 to size-1, nulling the vacated
	 * slots, then sets tailIdx to the live count. For example, entries at slots 1 and 4 move to 0
	 * and 1, and tailIdx becomes 2.
	 */
	private void resetSlots() {
		int newTailIdx = 0;
		final Object[] localArray = this.array;
		final int len = this.tailIdx;
		for (int i = 0; i < len; i++) {
			final Object e = localArray[i];
			if (e != null) {
				if (newTailIdx < i) {
					localArray[newTailIdx] = e;
					localArray[i] = null;
				}
				newTailIdx++;
			}
		}
		this.tailIdx = newTailIdx;
	}

	@Override
	public void putAll(@NotNull Map<? extends K, ? extends V> m) {
		if (CollUtil.isNotEmpty(m))
			for (Map.Entry<? extends K, ? extends V> e : m.entrySet())
				put(e.getKey(), e.getValue());
	}

	@Override
	public @NotNull Set<K> keySet() {
		// Views wrap this map rather than copy it, but an empty map returns the shared empty set,
		// which does not reflect later puts.
		return isEmpty() ? Collections.emptySet() : new KeySet<>(this);
	}

	@Override
	public @NotNull Collection<V> values() {
		// values is backed by a Set type, yet its size is the map's entry count even when values
		// repeat.
		return isEmpty() ? Collections.emptySet() : new ValueSet<>(this);
	}

	@Override
	public @NotNull Set<Map.Entry<K, V>> entrySet() {
		return isEmpty() ? Collections.emptySet() : new EntrySet<>(this);
	}

	/**
	 * Read-only view: every mutator throws UnsupportedOperationException, while size, isEmpty and
	 * toArray read the map's state at the time of the call.
	 */
	private static abstract class AbstractSet<E> implements Set<E> {

		final ArrayMap map;

		private AbstractSet(ArrayMap map) {
			this.map = map;
		}

		protected abstract Object getValue(Entry entry);

		@Override
		public boolean containsAll(@NotNull Collection<?> c) {
			for (Object e : c)
				if (!contains(e))
					return false;
			return true;
		}

		@Override
		public int size() {
			return this.map.size();
		}

		@Override
		public boolean isEmpty() {
			return this.map.isEmpty();
		}

		@Override
		public boolean add(E e) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean remove(Object o) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean addAll(@NotNull Collection<? extends E> c) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean retainAll(@NotNull Collection<?> c) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean removeAll(@NotNull Collection<?> c) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void clear() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Object @NotNull [] toArray() {
			if (this.map.isEmpty())
				return ArrayUtils.EMPTY_OBJECT_ARRAY;
			final Object[] localArray = this.map.array;
			final int size = this.map.size;
			final Object[] result = new Object[size];
			// Walks up to tailIdx, skipping holes, and stops after size entries, so the result is
			// packed in slot order.
			for (int idx = 0, len = this.map.tailIdx, i = 0; i < len && idx < size; i++) {
				final Object e = localArray[i];
				if (e != null) {
					result[idx] = getValue((Entry) e);
					idx++;
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T @NotNull [] toArray(@NotNull T[] a) {
			// An empty map returns the caller's array unchanged.
			if (this.map.isEmpty())
				return a;
			final Object[] localArray = this.map.array;
			final int size = this.map.size;
			// A new array of the same component type is made when the given one is too short; a
			// longer array is filled from index 0 and otherwise left untouched.
			if (a.length < size)//newInstance
				a = (T[]) Array.newInstance(a.getClass().getComponentType(), size);
			for (int idx = 0, len = this.map.tailIdx, i = 0; i < len && idx < size; i++) {
				final Object e = localArray[i];
				if (e != null) {
					a[idx] = (T) getValue((Entry) e);
					idx++;
				}
			}
			return a;
		}

	}

	/**
	 * Captures the array and tailIdx at creation and reads one entry ahead, so later growth,
	 * compaction or removal in the map may not be seen.
	 */
	private static abstract class AbstractIterator<E> implements Iterator<E> {

		final Object[] array;
		final int tailIdx;
		int nextIdx = 0;
		Entry nextEntry;

		private AbstractIterator(ArrayMap map) {
			this.array = map.array;
			this.tailIdx = map.tailIdx;
			nextValue();
		}

		/**
		 * Advances nextIdx past holes to the next live entry and leaves it one past that entry; a
		 * null nextEntry marks the end.
		 */
		private void nextValue() {
			while (nextIdx < tailIdx) {
				final Object e = this.array[nextIdx];
				if (e != null) {
					nextEntry = (Entry) e;
					nextIdx++;
					return;
				}
				nextIdx++;
			}
			nextEntry = null;
		}

		@Override
		public boolean hasNext() {
			return nextEntry != null;
		}

		@Override
		public E next() {
			final Object value = getNextValue(nextEntry);
			nextValue();
			return (E) value;
		}

		abstract Object getNextValue(Entry e);
	}

	private static class KeySet<E> extends AbstractSet<E> {

		private KeySet(ArrayMap map) {
			super(map);
		}

		@Override
		protected Object getValue(Entry e) {
			return e.getKey();
		}

		@Override
		public boolean contains(Object o) {
			// Membership goes through containsKey, so it uses the key predicate.
			return this.map.containsKey(o);
		}

		@NotNull
		@Override
		public Iterator<E> iterator() {
			return new KeyIterator<>(this.map);
		}

	}

	private static class ValueSet<E> extends AbstractSet<E> {

		private ValueSet(ArrayMap map) {
			super(map);
		}

		@Override
		protected Object getValue(Entry e) {
			return e.getValue();
		}

		@Override
		public boolean contains(Object o) {
			return this.map.containsValue(o);
		}

		@NotNull
		@Override
		public Iterator<E> iterator() {
			return new ValueIterator<>(this.map);
		}

	}

	private static class EntrySet<K, V> extends AbstractSet<Entry<K, V>> {

		private EntrySet(ArrayMap map) {
			super(map);
		}

		@Override
		protected Object getValue(Entry e) {
			return e;
		}

		@Override
		public boolean contains(Object o) {
			// Uses the argument's equals against each stored entry rather than the key predicate;
			// null is never contained.
			if (o == null)
				return false;
			final Object[] localArray = this.map.array;
			final int len = this.map.tailIdx;
			for (int i = 0; i < len; i++) {
				final Object e = localArray[i];
				if (e != null && o.equals(e))
					return true;
			}
			return false;
		}

		@NotNull
		@Override
		public Iterator<Entry<K, V>> iterator() {
			return new EntryIterator<>(this.map);
		}

	}

	private static class KeyIterator<E> extends AbstractIterator<E> {
		private KeyIterator(ArrayMap map) {
			super(map);
		}

		@Override
		Object getNextValue(Entry e) {
			return e.getKey();
		}
	}

	private static class ValueIterator<E> extends AbstractIterator<E> {
		private ValueIterator(ArrayMap map) {
			super(map);
		}

		@Override
		Object getNextValue(Entry e) {
			return e.getValue();
		}
	}

	private static class EntryIterator<E> extends AbstractIterator<E> {
		private EntryIterator(ArrayMap map) {
			super(map);
		}

		@Override
		Object getNextValue(Entry e) {
			return e;
		}
	}

}
