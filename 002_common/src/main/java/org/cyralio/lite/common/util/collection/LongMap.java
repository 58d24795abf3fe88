/*
 * Hash map from primitive long keys to non-null values, with no synchronization. Entries sit in
 * power-of-two bucket chains linked by tableNext, and also in a doubly linked insertion-order list
 * from header to tail, which is the order for forEach, the views and their iterators. Every
 * mutating call passes through execute with a MapOpCmd that maps the current value (null if
 * absent) to the value to store. A null result removes the key and a non-null result inserts or
 * updates it. The table is created lazily and never grows past 16777216 slots; the three views are
 * created once and read through this map.
 */
package org.cyralio.lite.common.util.collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.LongFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.cyralio.lite.common.data.LongKeyValue;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.common.util.NumUtil;
import org.cyralio.lite.common.util.function.LongBeanConsumer;
import org.cyralio.lite.common.util.function.LongBeanFunction;

/**
 * 注意，本集合类不是一个线程安全的集合类
 * <p>
 * 集合类中不能存放空元素（即key-value不能存放null值）
 */
public class LongMap<V> {
    /**
     * Always stores the given value; with the default result the caller gets the previous value,
     * or null if the key was new.
     */
    private static final MapOpCmd PUT_CMD = (func, key, oldValue, value0, value1) -> value0;

    /**
     * Keeps an existing value and stores value0 only when the key is absent; the caller gets the
     * old value, so null means it was inserted.
     */
    private static final MapOpCmd PUT_IF_ABSENT_CMD = (func, key, oldValue, value0, value1) -> oldValue == null ? value0 : oldValue;

    /**
     * Returning null makes execute unlink the node; the result is the removed value.
     */
    private static final MapOpCmd REMOVE_CMD = (func, key, oldValue, value0, value1) -> null;

    /**
     * Removes only when the current value equals value0, otherwise stores the old value back
     * unchanged (execute sees the same reference and skips the write).
     */
    private static final MapOpCmd REMOVE_IF_CMD = (func, key, oldValue, value0, value1) -> Objects.equals(oldValue, value0) ? null : oldValue;

    /**
     * When the key is absent this yields null, and removeMapNode then returns at once because
     * there is no node, so nothing is inserted.
     */
    private static final MapOpCmd REPLACE_CMD = (func, key, oldValue, value0, value1) -> oldValue == null ? null : value0;

    /**
     * Installs value1 only when the current value equals value0; the old value is returned so
     * replace(long, V, V) can check whether the swap happened.
     */
    private static final MapOpCmd REPLACE_IF_CMD = (func, key, oldValue, value0, value1) -> oldValue != null && Objects.equals(oldValue, value0) ? value1 : oldValue;

    /**
     * Calls the LongFunction only when the key is absent; result is overridden so callers get the
     * stored value (existing or computed), and a null from the function stores nothing.
     */
    private static final MapOpCmd COMPUTE_IF_ABSENT_CMD = new MapOpCmd() {
        @Override
        public Object doExecute(Object func, long key, Object oldValue, Object value0, Object value1) {
            return oldValue == null ? ((LongFunction<?>) func).apply(key) : oldValue;
        }

        @Override
        public Object result(Object oldValue, Object newValue) {
            return newValue;
        }
    };

    /**
     * Calls the function only for a present key; a null from it removes the entry, and the caller
     * receives the new value or null.
     */
    private static final MapOpCmd COMPUTE_IF_PRESENT_CMD = new MapOpCmd() {
        @Override
        public Object doExecute(Object func, long key, Object oldValue, Object value0, Object value1) {
            return oldValue == null ? null : ((LongBeanFunction) func).apply(key, oldValue);
        }

        @Override
        public Object result(Object oldValue, Object newValue) {
            return newValue;
        }
    };

    /**
     * The function always runs and gets null as the old value when the key is absent; a null
     * result removes the entry or inserts nothing.
     */
    private static final MapOpCmd COMPUTE_CMD = new MapOpCmd() {
        @Override
        public Object doExecute(Object func, long key, Object oldValue, Object value0, Object value1) {
            return ((LongBeanFunction) func).apply(key, oldValue);
        }

        public Object result(Object oldValue, Object newValue) {
            return newValue;
        }
    };

    /**
     * value0 is stored as-is when the key is absent; a null value0 leaves the current value;
     * otherwise the BiFunction combines old and new, and a null from it removes the key.
     */
    private static final MapOpCmd MERGE_CMD = new MapOpCmd() {
        @Override
        public Object doExecute(Object func, long key, Object oldValue, Object value0, Object value1) {
            if (oldValue == null) {
                return value0;
            }
            if (value0 == null) {
                return oldValue;
            }
            return ((BiFunction) func).apply(oldValue, value0);
        }

        public Object result(Object oldValue, Object newValue) {
            return newValue;
        }
    };

    /**
     * First node of the insertion-order list; tail is the last, and both are null when the map is
     * empty.
     */
    protected MapNode header;
    protected MapNode tail;
    protected int size;
    /**
     * Kept at three quarters of table.length, e.g. 12 for a 16-slot table; inserting past it
     * doubles the table.
     */
    protected int resizeThreshold;
    /**
     * Stays null until the first non-null insert or a positive capacity request; its length must
     * be a power of two for the index mask to work.
     */
    protected MapNode[] table;
    /**
     * Cached views, built on first request and then reused.
     */
    protected MapKeys keys;
    protected MapValues values;
    protected MapEntries entries;

    public LongMap() {
        this(0);
    }

    /**
     * A positive capacity is rounded by ceilPower2 and capped at 16777216 slots; zero or a
     * negative value leaves the table unallocated.
     */
    public LongMap(int initializeCapacity) {
        if (initializeCapacity > 0) {
            table = new MapNode[Math.min(NumUtil.plus.ceilPower2(initializeCapacity), 16777216)];
            resizeThreshold = (table.length >>> 2) * 3;
        }
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Works as a presence test only because null values are never stored.
     */
    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    public boolean containsKey(long key) {
        return get(key) != null;
    }

    /**
     * Linear walk of the insertion-order list, so the cost grows with size.
     */
    public boolean containsValue(Object value) {
        for (MapNode node = header; node != null; node = node.next) {
            if (Objects.equals(node.getValue(), value)) {
                return true;
            }
        }
        return false;
    }

    public void forEach(LongBeanConsumer<? super V> action) {
        for (MapNode node = header; node != null; node = node.next) {
            action.accept(node.getKey(), (V) node.getValue());
        }
    }

    /**
     * Any Number is narrowed with longValue, so Integer 5 and Double 5.7 both look up key 5; other
     * types and null give null.
     */
    public V get(Object key) {
        return key instanceof Number number ? get(number.longValue()) : null;
    }

    public V get(long key) {
        MapNode node = getNode(key);
        return node == null ? null : (V) node.getValue();
    }

    public V put(long key, V value) {
        return (V) execute(PUT_CMD, key, value, null, null);
    }

    public V putIfAbsent(long key, V value) {
        return (V) execute(PUT_IF_ABSENT_CMD, key, value, null, null);
    }

    public V remove(long key) {
        return (V) execute(REMOVE_CMD, key, null, null, null);
    }

    /**
     * True only when a value existed and equalled the argument, which is exactly when
     * REMOVE_IF_CMD removed it.
     */
    public boolean remove(long key, Object value) {
        Object old = execute(REMOVE_IF_CMD, key, value, null, null);
        return old != null && Objects.equals(old, value);
    }

    public V replace(long key, V value) {
        return (V) execute(REPLACE_CMD, key, value, null, null);
    }

    /**
     * The returned old value matching oldValue means REPLACE_IF_CMD installed newValue.
     */
    public boolean replace(long key, V oldValue, V newValue) {
        Object old = execute(REPLACE_IF_CMD, key, oldValue, newValue, null);
        return old != null && Objects.equals(old, oldValue);
    }

    public V computeIfAbsent(long key, @NotNull LongFunction<? extends V> mappingFunction) {
        Objects.requireNonNull(mappingFunction);
        return (V) execute(COMPUTE_IF_ABSENT_CMD, key, null, null, mappingFunction);
    }

    public V computeIfPresent(long key, @NotNull LongBeanFunction<? super V, ? extends V> remappingFunction) {
        Objects.requireNonNull(remappingFunction);
        return (V) execute(COMPUTE_IF_PRESENT_CMD, key, null, null, remappingFunction);
    }

    public V compute(long key, @NotNull LongBeanFunction<? super V, ? extends V> remappingFunction) {
        Objects.requireNonNull(remappingFunction);
        return (V) execute(COMPUTE_CMD, key, null, null, remappingFunction);
    }

    public V merge(
            long key,
            @Nullable V value,
            @NotNull BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
        Objects.requireNonNull(remappingFunction);
        return (V) execute(MERGE_CMD, key, value, null, remappingFunction);
    }

    /**
     * Each entry goes through put, so a null value in the source map removes that key here, and a
     * null key fails when it is unboxed.
     */
    public void putAll(@Nullable Map<Long, ? extends V> m) {
        if (m != null && !m.isEmpty()) {
            for (Map.Entry<Long, ? extends V> entry : m.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The table keeps its length and resizeThreshold is unchanged; only slots, count and the order
     * list are reset.
     */
    public void clear() {
        CollUtil.arrayFillNull(table);
        size = 0;
        header = null;
        tail = null;
    }

    public Set<Long> keySet() {
        if (keys == null) {
            keys = new MapKeys(this);
        }
        return keys;
    }

    public Collection<V> values() {
        if (values == null) {
            values = new MapValues<>(this);
        }
        return values;
    }

    public Set<LongKeyValue<V>> entrySet() {
        if (entries == null) {
            entries = new MapEntries<>(this);
        }
        return entries;
    }

    /**
     * Same lookup that execute performs, but read-only, so it needs no chain predecessor.
     */
    protected MapNode getNode(long key) {
        MapNode[] localTable = table;
        if (localTable == null) {
            return null;
        }

        int keyHash = keyHash(key);
        // The mask keeps the index within the table only because its length is a power of two.
        int index = keyHash & (localTable.length - 1);
        MapNode node = localTable[index];
        while (node != null) {
            if (node.getKey() == key) {
                break;
            }
            node = node.tableNext;
        }
        return node;
    }

    /**
     * Sizes the table so that capacity entries fit under the three-quarter threshold; it never
     * shrinks the table.
     */
    public void ensureCapacity(int capacity) {
        if (capacity < 1) {
            return;
        }

        // Division runs before the shift, e.g. capacity 12 gives (4 << 2) + 3 = 19; a 16-slot
        // table is shorter than 19, so it is resized.
        int newCapacity = (capacity / 3 << 2) + 3;
        MapNode[] localTable = table;
        if (localTable == null) {
            table = new MapNode[Math.min(NumUtil.plus.ceilPower2(newCapacity), 16777216)];
            resizeThreshold = (table.length >>> 2) * 3;
        } else if (localTable.length < newCapacity) {
            resize0(localTable, newCapacity);
        }
    }

    /**
     * Note the argument order: the two values come before the function, so callers pass their
     * lambda as the last argument.
     */
    protected Object execute(MapOpCmd opCmd, long key, Object value0, Object value1, Object opFunc) {
        int keyHash = keyHash(key);
        MapNode[] localTable = table;
        // With no table, the command sees a null old value and the table is only allocated if it
        // produces something to store.
        if (localTable == null) {
            Object newValue = opCmd.doExecute(opFunc, key, null, value0, value1);
            if (newValue != null) {
                // 分配初始大小为16的数组
                table = localTable = new MapNode[16];
                // Three quarters of 16; no resize check is needed since this is the first entry.
                resizeThreshold = 12;
                addMapNode(localTable, keyHash & 15, new MapNode<>(key, newValue));
            }
            return opCmd.result(null, newValue);
        }

        int index = keyHash & (localTable.length - 1);
        MapNode node = localTable[index];
        // The chain predecessor is tracked so the node can be unlinked from a singly linked bucket
        // without a second search.
        MapNode prev = null;
        while (node != null) {
            if (node.getKey() == key) {
                break;
            }
            prev = node;
            node = node.tableNext;
        }

        Object oldValue = node == null ? null : node.getValue();
        Object newValue = opCmd.doExecute(opFunc, key, oldValue, value0, value1);
        // Covers both removal and a null result for an absent key; removeMapNode returns early
        // when node is null.
        if (newValue == null) {
            removeMapNode(localTable, index, prev, node);
            return opCmd.result(oldValue, null);
        } else if (node == null) {
            // New nodes go to the tail of the order list; with 16 slots, the 13th entry exceeds
            // the threshold of 12 and triggers a doubling.
            int newSize = addMapNode(localTable, index, new MapNode<>(key, newValue));
            resize(localTable, newSize);
            return opCmd.result(null, newValue);
        } else {
            // If the command returned the same reference, the write is skipped and the old value
            // is returned directly, which equals what every result method would give here.
            if (newValue != oldValue) {
                node.setValue(newValue);
                return opCmd.result(oldValue, newValue);
            } else {
                return oldValue;
            }
        }
    }

    /**
     * Pushes the node at the bucket head and appends it to the order list; returns the new size
     * for the resize check.
     */
    private int addMapNode(MapNode[] localTable, int index, MapNode node) {
        node.tableNext = localTable[index];
        localTable[index] = node;

        if (tail == null) {
            header = node;
        } else {
            node.prev = tail;
            tail.next = node;
        }
        tail = node;
        return ++size;
    }

    /**
     * Unlinks the node from its bucket chain and from the order list; the node's own
     * prev/next/tableNext fields are left as they were.
     */
    private int removeMapNode(MapNode[] localTable, int index, MapNode prev, MapNode node) {
        if (node == null) {
            return size;
        }

        if (prev == null) {
            localTable[index] = node.tableNext;
        } else {
            prev.tableNext = node.tableNext;
        }

        if (node.prev == null) {
            header = node.next;
        } else {
            node.prev.next = node.next;
        }

        if (node.next == null) {
            tail = node.prev;
        } else {
            node.next.prev = node.prev;
        }

        return --size;
    }

    /**
     * Used by iterators, which hold only the node: the bucket is recomputed from the key and the
     * chain is searched by identity, so a node already removed is not found and nothing changes.
     */
    private void removeMapNode(MapNode node) {
        if (node == null) {
            return;
        }
        MapNode[] localTable = table;
        if (localTable == null) {
            return;
        }

        int idx = keyHash(node.getKey()) & (localTable.length - 1);
        MapNode n = localTable[idx];
        MapNode prev = null;
        while (n != null && n != node) {
            prev = n;
            n = n.tableNext;
        }
        removeMapNode(localTable, idx, prev, n);
    }

    private void resize(MapNode[] localTable, int size) {
        if (size > resizeThreshold) {
            resize0(localTable);
        }
    }

    /**
     * A target of exactly twice the current length goes to the order-preserving split; any other
     * size rehashes every chain, e.g. ensureCapacity(100) on 16 slots gives 135 and then a
     * 256-slot table.
     */
    private void resize0(MapNode[] localTable, int newCapacity) {
        int oldCapacity = localTable.length;
        if (oldCapacity >= 16777216) {
            // 数组大小已达到最大值，不需要再扩展
            return;
        }

        newCapacity = Math.min(NumUtil.plus.ceilPower2(newCapacity), 16777216);
        if (newCapacity == oldCapacity << 1) {
            resize0(localTable);
        } else {
            MapNode[] newTable = new MapNode[newCapacity];
            int mask = newCapacity - 1;
            // Each node is pushed at the head of its new bucket, so chain order within a bucket
            // may reverse; insertion order is unaffected because prev/next are not touched.
            for (MapNode node : localTable) {
                if (node != null) {
                    do {
                        MapNode next = node.tableNext;
                        int index = keyHash(node.getKey()) & mask;
                        node.tableNext = newTable[index];
                        newTable[index] = node;
                        node = next;
                    } while (node != null);
                }
            }
            table = newTable;
            resizeThreshold = (newCapacity >>> 2) * 3;
        }
    }

    /**
     * Doubling splits each bucket by one hash bit: with 16 slots, hash 5 stays in slot 5 while
     * hash 21 has bit 16 set and moves to slot 21.
     */
    private void resize0(MapNode[] localTable) {
        int oldCapacity = localTable.length;
        if (oldCapacity >= 16777216) {
            // 数组大小已达到最大值，不需要再扩展
            return;
        }
        // 数组大小扩展为原来的两倍
        int newCapacity = oldCapacity << 1;
        MapNode[] newTable = new MapNode[newCapacity];
        for (int i = 0; i < oldCapacity; i++) {
            MapNode node = localTable[i];
            if (node != null) {
                MapNode loHeader = null;
                MapNode loTail = null;
                MapNode hiHeader = null;
                MapNode hiTail = null;
                do {
                    MapNode next = node.tableNext;
                    if ((oldCapacity & keyHash(node.getKey())) == 0) {
                        // 节点留在低半区的同号槽 i
                        if (loHeader == null) {
                            loHeader = node;
                        } else {
                            loTail.tableNext = node;
                        }
                        loTail = node;
                    } else {
                        // 节点移到高半区的槽 i + oldCapacity
                        if (hiHeader == null) {
                            hiHeader = node;
                        } else {
                            hiTail.tableNext = node;
                        }
                        hiTail = node;
                    }
                    node = next;
                } while (node != null);
                // The last node kept in each half may still point at a node that went to the other
                // half, so the chain end is cleared.
                if (loTail != null) {
                    loTail.tableNext = null;
                }
                newTable[i] = loHeader;
                if (hiTail != null) {
                    hiTail.tableNext = null;
                }
                newTable[i + oldCapacity] = hiHeader;
            }
        }
        table = newTable;
        resizeThreshold = (newCapacity >>> 2) * 3;
    }

    /**
     * Long.hashCode folds the high 32 bits into the low ones, so 1L << 32 and 1 share a hash and
     * collide in the same bucket.
     */
    private int keyHash(long key) {
        return Long.hashCode(key);
    }

    /**
     * doExecute returns the value that should be stored afterwards, with null meaning absent;
     * result picks what the public method returns, by default the previous value.
     */
    protected interface MapOpCmd {
        Object doExecute(Object func, long key, Object oldValue, Object value0, Object value1);

        default Object result(Object oldValue, Object newValue) {
            return oldValue;
        }
    }

    /**
     * prev and next link the insertion-order list, while tableNext links the bucket chain.
     */
    protected static class MapNode<V> extends LongKeyValue<V> {
        private static final long serialVersionUID = -9007851373470601213L;
        protected volatile MapNode<V> prev;
        protected volatile MapNode<V> next;
        protected volatile MapNode<V> tableNext;

        public MapNode(long key, V value) {
            super(key, value);
        }

        /**
         * Equal to any LongKeyValue with the same key and an equal value; hashCode uses the key
         * only.
         */
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            } else if (this == obj) {
                return true;
            } else if (obj instanceof LongKeyValue entry) {
                return key == entry.getKey() && Objects.equals(value, entry.getValue());
            } else {
                return false;
            }
        }

        public int hashCode() {
            return Long.hashCode(key);
        }
    }

    /**
     * Base for views that read the backing map live; add and remove methods throw, but clear
     * empties the map.
     */
    protected static abstract class MapCollection<E> implements Collection<E> {
        protected final LongMap map;

        protected MapCollection(LongMap map) {
            this.map = map;
        }

        public int size() {
            return map.size();
        }

        public boolean isEmpty() {
            return map.isEmpty();
        }

        public boolean add(E o) {
            throw new UnsupportedOperationException();
        }

        public boolean addAll(@Nullable Collection<? extends E> c) {
            throw new UnsupportedOperationException();
        }

        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        public boolean removeAll(@Nullable Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        public boolean retainAll(@Nullable Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        public boolean containsAll(@Nullable Collection<?> c) {
            if (c != null && !c.isEmpty()) {
                for (Object e : c) {
                    if (!contains(e)) {
                        return false;
                    }
                }
            }
            return true;
        }

        public void clear() {
            map.clear();
        }

        public Object @NotNull [] toArray() {
            return toArray(new Object[size()]);
        }

        /**
         * A too-short array is replaced by a new one of the component type; elements are written
         * in insertion order.
         */
        public <T> T @NotNull [] toArray(@NotNull T[] a) {
            if (a.length < size()) {
                a = CollUtil.newArray(a.getClass().getComponentType(), size());
            }
            int i = 0;
            for (MapNode node = map.header; node != null; node = node.next, i++) {
                a[i] = (T) getElement(node);
            }
            return a;
        }

        protected abstract E getElement(MapNode node);
    }

    protected static class MapKeys extends MapCollection<Long> implements Set<Long> {
        protected MapKeys(LongMap map) {
            super(map);
        }

        protected Long getElement(MapNode node) {
            return node.getKey();
        }

        /**
         * Routes through containsKey(Object), so any Number whose longValue matches counts as
         * contained.
         */
        public boolean contains(Object o) {
            return map.containsKey(o);
        }

        public Iterator<Long> iterator() {
            return new KeyIterator(map);
        }
    }

    protected static class MapValues<E> extends MapCollection<E> {
        protected MapValues(LongMap map) {
            super(map);
        }

        protected E getElement(MapNode node) {
            return (E) node.getValue();
        }

        public boolean contains(Object o) {
            return map.containsValue(o);
        }

        public Iterator<E> iterator() {
            return new ValueIterator<>(map);
        }
    }

    protected static class MapEntries<V> extends MapCollection<LongKeyValue<V>> implements Set<LongKeyValue<V>> {
        protected MapEntries(LongMap map) {
            super(map);
        }

        protected LongKeyValue<V> getElement(MapNode node) {
            return node;
        }

        /**
         * Linear scan comparing each node by key and value equality.
         */
        public boolean contains(Object o) {
            if (!(o instanceof LongKeyValue)) {
                return false;
            }
            for (MapNode node = map.header; node != null; node = node.next) {
                if (node.equals(o)) {
                    return true;
                }
            }
            return false;
        }

        public Iterator<LongKeyValue<V>> iterator() {
            return new EntryIterator<>(map);
        }
    }

    /**
     * Walks the insertion-order list; prev remembers the last returned node so remove can unlink
     * it.
     */
    protected static abstract class MapIterator<E> implements Iterator<E> {
        private final LongMap map;
        private MapNode node;
        private MapNode prev;

        protected MapIterator(LongMap map) {
            this.map = map;
            node = map.header;
        }

        public boolean hasNext() {
            return node != null;
        }

        public E next() {
            MapNode n = node;
            if (n == null) {
                throw new NoSuchElementException();
            }

            // The cursor moves past n before n is returned, so removing n afterwards does not
            // break the walk.
            this.prev = n;
            node = node.next;
            return getElement(n);
        }

        /**
         * prev is cleared after removal, so calling remove twice, or before next, does nothing
         * because removeMapNode ignores null.
         */
        public void remove() {
            map.removeMapNode(prev);
            prev = null;
        }

        protected abstract E getElement(MapNode node);
    }

    protected static class KeyIterator extends MapIterator<Long> {
        protected KeyIterator(LongMap map) {
            super(map);
        }

        protected Long getElement(MapNode node) {
            return node.getKey();
        }
    }

    protected static class ValueIterator<E> extends MapIterator<E> {
        protected ValueIterator(LongMap map) {
            super(map);
        }

        protected E getElement(MapNode node) {
            return (E) node.getValue();
        }
    }

    protected static class EntryIterator<V> extends MapIterator<LongKeyValue<V>> {
        protected EntryIterator(LongMap map) {
            super(map);
        }

        protected LongKeyValue<V> getElement(MapNode node) {
            return node;
        }
    }
}
