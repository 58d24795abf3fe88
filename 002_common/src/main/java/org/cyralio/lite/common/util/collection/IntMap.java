/*
 * Maps int keys to non-null values in a chained hash table indexed by key & (length - 1), with
 * each node linked into a doubly linked list that fixes iteration to insertion order. Every put,
 * remove, replace, compute and merge call goes through execute with a MapOpCmd that turns the
 * current value into the new one: null deletes, a value for a missing key appends a node, and a
 * different reference overwrites. The table is allocated lazily, grows once more than three
 * quarters full and stops at 0x1000000 slots. Key, value and entry views and their iterators read
 * the live insertion list; views refuse add and remove, while iterator removal unlinks through the
 * map.
 */
package org.cyralio.lite.common.util.collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.IntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.cyralio.lite.common.data.IntKeyValue;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.common.util.NumUtil;
import org.cyralio.lite.common.util.function.IntBeanConsumer;
import org.cyralio.lite.common.util.function.IntBeanFunction;

/**
 * Int主键数据集合
 *
 * <p>非synchronized</p>
 */
public class IntMap<V> {

    // 按插入顺序的双向链表头尾
    protected MapNode header;
    /**
     * Last node of the insertion list; new nodes are appended here, and overwriting a value keeps
     * its node in place, so iteration follows first insertion.
     */
    protected MapNode tail;
    /**
     * Live entry count, kept in step by addMapNode and removeMapNode; the views report it
     * directly.
     */
    protected int size;

    /**
     * Entry count above which the table doubles; always three quarters of the table length, e.g.
     * 12 for 16 slots.
     */
    protected int resizeThreshold;

    /**
     * Bucket array, null until the first stored value or ensureCapacity; each slot heads a chain
     * linked through tableNext.
     */
    protected MapNode[] table;

    /**
     * Views are created on first request and cached, so repeated calls return the same live
     * object.
     */
    protected MapKeys keys;
    protected MapValues values;
    protected MapEntries entries;

    public IntMap() {
        this(0);
    }

    /**
     * A capacity of zero or less leaves the table null, deferring allocation to the first
     * successful store.
     */
    public IntMap(int initializeCapacity) {
        if (initializeCapacity > 0) {
            // 最大容量1 << 24位0x1000000
            table = new MapNode[Math.min(NumUtil.plus.ceilPower2(initializeCapacity), 0x1000000)];
            // Three quarters of the length, computed as a quarter times three, e.g. 64 slots give
            // 48.
            resizeThreshold = (table.length >>> 2) * 3;
        }
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean containsKey(Object key) {
        // A null result means absent because execute never stores null: a null from put or a
        // mapping function deletes instead.
        return get(key) != null;
    }

    public boolean containsKey(int key) {
        return get(key) != null;
    }

    public boolean containsValue(Object value) {
        for (MapNode node = header; node != null; node = node.next)
            if (Objects.equals(node.getValue(), value)) return true;

        return false;
    }

    public void forEach(IntBeanConsumer<? super V> action) {
        // Visits entries in insertion order, following the live next links.
        for (MapNode node = header; node != null; node = node.next) action.accept(node.getKey(), (V) node.getValue());
    }

    public V get(Object key) {
        // Any Number is narrowed with intValue, so a Double 3.7 looks up key 3; other key types,
        // and null, find nothing.
        return key instanceof Number number ? get(number.intValue()) : null;
    }

    public V get(int key) {
        MapNode node = getNode(key);
        return node == null ? null : (V) node.getValue();
    }

    public V put(int key, V value) {
        // A null value makes PUT_CMD yield null, so put(key, null) removes the key and returns its
        // previous value.
        return (V) execute(PUT_CMD, key, value, null, null);
    }

    public V putIfAbsent(int key, V value) {
        return (V) execute(PUT_IF_ABSENT_CMD, key, value, null, null);
    }

    public V remove(int key) {
        return (V) execute(REMOVE_CMD, key, null, null, null);
    }

    public boolean remove(int key, Object value) {
        Object old = execute(REMOVE_IF_CMD, key, value, null, null);
        // execute returns the old value both when the node was removed and when it did not match
        // and was kept, so this equality check tells the two apart.
        return old != null && Objects.equals(old, value);
    }

    public V replace(int key, V value) {
        return (V) execute(REPLACE_CMD, key, value, null, null);
    }

    public boolean replace(int key, V oldValue, V newValue) {
        Object old = execute(REPLACE_IF_CMD, key, oldValue, newValue, null);
        // The old value comes back whether or not it was swapped; only a match with oldValue means
        // newValue was written, and a null newValue removes the entry.
        return old != null && Objects.equals(old, oldValue);
    }

    public V computeIfAbsent(int key, @NotNull IntFunction<? extends V> mappingFunction) {
        Objects.requireNonNull(mappingFunction);
        // Returns the existing value or the freshly mapped one; a null from the function stores
        // nothing and returns null.
        return (V) execute(COMPUTE_IF_ABSENT_CMD, key, null, null, mappingFunction);
    }

    public V computeIfPresent(int key, @NotNull IntBeanFunction<? super V, ? extends V> remappingFunction) {
        Objects.requireNonNull(remappingFunction);
        return (V) execute(COMPUTE_IF_PRESENT_CMD, key, null, null, remappingFunction);
    }

    public V compute(int key, @NotNull IntBeanFunction<? super V, ? extends V> remappingFunction) {
        Objects.requireNonNull(remappingFunction);
        return (V) execute(COMPUTE_CMD, key, null, null, remappingFunction);
    }

    public V merge(int key, @Nullable V value, @NotNull BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
        Objects.requireNonNull(remappingFunction);
        // A null value with no existing entry stores nothing; a null returned by the function
        // removes the entry.
        return (V) execute(MERGE_CMD, key, value, null, remappingFunction);
    }

    public void putAll(@Nullable Map<Integer, ? extends V> m) {
        // Entries are put one by one in m's iteration order; a null key fails when unboxed for
        // put, and a null value removes that key.
        if (m != null && !m.isEmpty())
            for (Map.Entry<Integer, ? extends V> entry : m.entrySet())
                put(entry.getKey(), entry.getValue());
    }

    public void clear() {
        // The table field is not replaced, so a cleared map keeps the array length it had grown
        // to.
        CollUtil.arrayFillNull(table);
        size = 0;
        header = tail = null;
    }

    public Set<Integer> keySet() {
        if (keys == null) keys = new MapKeys(this);

        return keys;
    }

    public Collection<V> values() {
        if (values == null) values = new MapValues(this);

        return values;
    }

    public Set<IntKeyValue<V>> entrySet() {
        if (entries == null) entries = new MapEntries(this);

        return entries;
    }

    /**
     * Walks the chain in bucket key & (length - 1); negative keys still land in range, e.g. -1
     * with 16 slots goes to slot 15.
     */
    protected MapNode getNode(int key) {
        MapNode[] localTable = table;
        if (localTable == null) return null;

        int keyHash = keyHash(key);
        int index = keyHash & (localTable.length - 1);

        MapNode node = localTable[index];
        while (node != null && node.getKey() != key) node = node.tableNext;

        return node;
    }

    /**
     * Requests below 1 are ignored.
     */
    public void ensureCapacity(int capacity) {
        if (capacity < 1) return;

        // 扩容加载系数0.75
        capacity = (capacity / 3 << 2) + 3;

        // The request was scaled by about 4/3 first so the wanted count fits under the 0.75
        // threshold: 100 becomes 33, then 132, then 135, before ceilPower2 and the cap decide the
        // length.
        MapNode[] localTable = table;

        if (localTable == null) {
            // An absent table is allocated straight at the scaled size; an existing one is resized
            // only when shorter than that size.
            table = new MapNode[Math.min(NumUtil.plus.ceilPower2(capacity), 0x1000000)];
            resizeThreshold = (table.length >>> 2) * 3;

        } else if (localTable.length < capacity)
            resize0(localTable, capacity);
    }

    /**
     * Finds the node and its chain predecessor, asks opCmd for the new value given the old one,
     * then deletes, inserts or overwrites; opCmd.result decides whether the caller gets the old or
     * the new value.
     */
    protected Object execute(MapOpCmd opCmd, int key, Object value0, Object value1, Object opFunc) {
        int keyHash = keyHash(key);

        MapNode[] localTable = table;
        if (localTable == null) {

            // No table means no entries, so the command sees a null old value; a null result
            // leaves the map untouched and unallocated.
            Object newValue = opCmd.execute(opFunc, key, null, value0, value1);
            if (newValue != null) {
                table = localTable = new MapNode[16];//默认16

                resizeThreshold = 12;//16*0.75

                // With 16 slots the mask is 15, matching the index formula used once the table
                // exists.
                addMapNode(localTable, keyHash & 15, new MapNode(key, newValue));
            }

            return opCmd.result(null, newValue);
        }

        int index = keyHash & (localTable.length - 1);
        // prev is tracked so a removal can relink the bucket chain around the found node.
        MapNode node = localTable[index], prev = null;
        while (node != null && node.getKey() != key) {

            prev = node;
            node = node.tableNext;
        }

        Object oldValue = node == null ? null : node.getValue();

        Object newValue = opCmd.execute(opFunc, key, oldValue, value0, value1);
        if (newValue == null) {//删除

            // Also reached when the key was absent and the command returned null; removeMapNode
            // then does nothing.
            removeMapNode(localTable, index, prev, node);

            return opCmd.result(oldValue, null);
        }

        if (node == null) {//新增

            int size = addMapNode(localTable, index, new MapNode(key, newValue));

            // Checked after insertion, so with 16 slots the 13th entry pushes size past 12 and
            // doubles the table to 32.
            resize(localTable, size);

            return opCmd.result(null, newValue);
        }

        // Compared by reference: an equal but distinct object still replaces the stored one.
        if (newValue != oldValue) { //修改
            node.setValue(newValue);
            return opCmd.result(oldValue, newValue);
        }

        // The same reference came back, so the node is left as is; old and new are identical here,
        // so this matches either result form.
        return oldValue;
    }

    /**
     * Prepends to the bucket chain and appends to the insertion list, returning the new size for
     * the resize check.
     */
    private int addMapNode(MapNode[] localTable, int index, MapNode node) {
        node.tableNext = localTable[index];
        localTable[index] = node;

        if (tail == null) header = node;
        else {

            node.prev = tail;
            tail.next = node;
        }

        tail = node;

        return ++size;
    }

    /**
     * Unlinks the node from its bucket chain, using the supplied predecessor, and from the
     * insertion list; a null node changes nothing. The node's own links stay set.
     */
    private int removeMapNode(MapNode[] localTable, int index, MapNode prev, MapNode node) {
        if (node == null) return size;

        if (prev == null)
            localTable[index] = node.tableNext;
        else
            prev.tableNext = node.tableNext;

        if (node.prev == null)
            header = node.next;
        else
            node.prev.next = node.next;

        if (node.next == null)
            tail = node.prev;
        else
            node.next.prev = node.prev;

        return --size;
    }

    /**
     * Finds the chain predecessor by identity, since iterators hold only the node itself; a node
     * not found in its bucket leaves the map unchanged.
     */
    private void removeMapNode(MapNode node) {
        if (node == null) return;

        MapNode[] localTable = table;
        if (localTable == null) return;

        int idx = keyHash(node.getKey()) & (localTable.length - 1);
        MapNode n = localTable[idx], prev = null;
        while (n != null && n != node) {

            prev = n;
            n = n.tableNext;
        }

        removeMapNode(localTable, idx, prev, n);
    }

    private void resize(MapNode[] localTable, int size) {
        if (size > resizeThreshold) resize0(localTable);
    }

    /**
     * When the rounded target is exactly double, the order-keeping split resize is used; otherwise
     * each chain is rehashed by prepending into the new table, which can reorder chains. Only
     * tableNext links change, so insertion order is unaffected.
     */
    private void resize0(MapNode[] localTable, int newCapacity) {
        int oldCapacity = localTable.length;
        // 最大容量1 << 24位0x1000000
        if (oldCapacity >= 0x1000000) return;

        newCapacity = Math.min(NumUtil.plus.ceilPower2(newCapacity), 0x1000000);
        if (newCapacity == oldCapacity << 1) resize0(localTable);
        else {
            MapNode[] newTable = new MapNode[newCapacity];
            int mask = newCapacity - 1;
            for (MapNode node : localTable)
                if (node != null) {
                    MapNode next;
                    while (node != null) {

                        next = node.tableNext;

                        int index = keyHash(node.getKey()) & mask;
                        node.tableNext = newTable[index];
                        newTable[index] = node;

                        node = next;
                    }
                }

            table = newTable;

            resizeThreshold = (newCapacity >>> 2) * 3;
        }
    }

    /**
     * Doubles the table; because the hash is the key itself, bit oldCapacity of the key picks each
     * node's slot: with 16 slots, key 21 in slot 5 has bit 16 set and moves to slot 21, while key
     * 5 stays in slot 5.
     */
    private void resize0(MapNode[] localTable) {
        int oldCapacity = localTable.length;
        // 最大容量1 << 24位0x1000000
        if (oldCapacity >= 0x1000000) return;

        int newCapacity = oldCapacity << 1;

        MapNode[] newTable = new MapNode[newCapacity];

        for (int i = 0; i < oldCapacity; ++i) {
            MapNode node = localTable[i];
            if (node != null) {
                // Separate head and tail pointers keep each half in its old chain order.
                MapNode loHeader = null, loTail = null, hiHeader = null, hiTail = null;
                MapNode next;
                while (node != null) {
                    next = node.tableNext;

                    if ((oldCapacity & keyHash(node.getKey())) == 0) {
                        // low

                        if (loHeader == null) loHeader = node;
                        else loTail.tableNext = node;

                        loTail = node;

                    } else {
                        // high

                        if (hiHeader == null) hiHeader = node;
                        else hiTail.tableNext = node;

                        hiTail = node;
                    }

                    node = next;
                }

                // Ends both lists, since the last node moved into a half may still point at a node
                // now in the other half.
                if (loTail != null) loTail.tableNext = null;

                newTable[i] = loHeader;

                if (hiTail != null) hiTail.tableNext = null;

                newTable[i + oldCapacity] = hiHeader;
            }
        }

        table = newTable;

        resizeThreshold = (newCapacity >>> 2) * 3;
    }

    /**
     * Identity hash: under the mask only the key's low bits choose the bucket.
     */
    private int keyHash(int key) {
        return key;
    }

    /**
     * Strategy for execute: execute maps the current value, null if absent, to the new one, null
     * meaning remove; result picks what the caller gets, defaulting to the old value.
     */
    protected interface MapOpCmd {

        Object execute(Object func, int key, Object oldValue, Object value0, Object value1);

        default Object result(Object oldValue, Object newValue) {
            return oldValue;
        }

    }

    /**
     * Serves both as a bucket chain element through tableNext and as an insertion list element
     * through prev and next; views and iterators hand these nodes out directly as entries.
     */
    protected static class MapNode<V> extends IntKeyValue<V> {

        private static final long serialVersionUID = -9007851373470601213L;

        protected volatile MapNode<V> prev;
        protected volatile MapNode<V> next;

        protected volatile MapNode<V> tableNext;

        public MapNode(int key, V value) {
            super(key, value);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;

            if (this == obj) return true;

            // Matches any IntKeyValue with an equal key and value, in line with hashCode using
            // only the key.
            return obj instanceof IntKeyValue entry ? key == entry.getKey() && Objects.equals(value, entry.getValue()) : false;
        }

        @Override
        public int hashCode() {
            return key;
        }
    }

    /**
     * Base for the three live views: size, clear and array copies read the map directly, while
     * every other change is refused.
     */
    protected static abstract class MapCollection<E> implements Collection<E> {

        protected final IntMap map;

        protected MapCollection(IntMap map) {
            this.map = map;
        }

        @Override
        public int size() {
            return map.size();
        }

        @Override
        public boolean isEmpty() {
            return map.isEmpty();
        }

        @Override
        public boolean add(E o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(@Nullable Collection<? extends E> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeAll(@Nullable Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean retainAll(@Nullable Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean containsAll(@Nullable Collection<?> c) {
            // A null or empty argument counts as contained.
            if (c == null || c.isEmpty()) return true;

            for (Object e : c) if (!contains(e)) return false;

            return true;
        }

        @Override
        public void clear() {
            map.clear();
        }

        @Override
        public Object[] toArray() {
            return toArray(new Object[size()]);
        }

        @Override
        public <T> T[] toArray(@NotNull T[] a) {
            // A too-small array is replaced by a new one of the same component type; a larger one
            // keeps whatever it held after the last copied element.
            if (a.length < size()) a = CollUtil.newArray(a.getClass().getComponentType(), size());

            int i = 0;
            MapNode node = map.header;
            while (node != null) {

                a[i] = (T) getElement(node);

                node = node.next;
                ++i;
            }

            return a;
        }

        protected abstract E getElement(MapNode node);
    }

    protected static class MapKeys extends MapCollection<Integer> implements Set<Integer> {

        protected MapKeys(IntMap map) {
            super(map);
        }

        @Override
        protected Integer getElement(MapNode node) {
            return node.getKey();
        }

        @Override
        public boolean contains(Object o) {
            // Delegates to the Object overload of containsKey, so any Number matches by its int
            // value.
            return map.containsKey(o);
        }

        @Override
        public Iterator<Integer> iterator() {
            return new KeyIterator(map);
        }
    }

    protected static class MapValues<E> extends MapCollection<E> {

        protected MapValues(IntMap map) {
            super(map);
        }

        @Override
        protected E getElement(MapNode node) {
            return (E) node.getValue();
        }

        @Override
        public boolean contains(Object o) {
            // Linear scan of the insertion list using Objects.equals.
            return map.containsValue(o);
        }

        @Override
        public Iterator<E> iterator() {
            return new ValueIterator<>(map);
        }
    }

    protected static class MapEntries<V> extends MapCollection<IntKeyValue<V>> implements Set<IntKeyValue<V>> {

        protected MapEntries(IntMap map) {
            super(map);
        }

        @Override
        protected IntKeyValue<V> getElement(MapNode node) {
            return node;
        }

        @Override
        public boolean contains(Object o) {
            // Linear scan comparing key and value through MapNode.equals.
            if (!(o instanceof IntKeyValue)) return false;

            for (MapNode node = map.header; node != null; node = node.next)
                if (node.equals(o)) return true;

            return false;
        }

        @Override
        public Iterator<IntKeyValue<V>> iterator() {
            return new EntryIterator(map);
        }
    }

    /**
     * Walks the insertion list; prev holds the last node returned so remove can unlink it.
     */
    protected static abstract class MapIterator<E> implements Iterator<E> {

        private final IntMap map;

        private MapNode node, prev;

        protected MapIterator(IntMap map) {
            this.map = map;
            this.node = map.header;
        }

        @Override
        public boolean hasNext() {
            return this.node != null;
        }

        @Override
        public E next() {
            MapNode n = this.node;
            if (n == null) throw new NoSuchElementException();

            this.prev = n;
            // The successor is captured before the caller can remove n, so removing the returned
            // element does not break the walk.
            this.node = node.next;

            return getElement(n);
        }

        @Override
        public void remove() {
            // Without a preceding next, or on a repeated remove, prev is null and the call does
            // nothing.
            map.removeMapNode(prev);
            prev = null;
        }

        protected abstract E getElement(MapNode node);
    }

    protected static class KeyIterator extends MapIterator<Integer> {

        protected KeyIterator(IntMap map) {
            super(map);
        }

        @Override
        protected Integer getElement(MapNode node) {
            return node.getKey();
        }
    }

    protected static class ValueIterator<E> extends MapIterator<E> {

        protected ValueIterator(IntMap map) {
            super(map);
        }

        @Override
        protected E getElement(MapNode node) {
            return (E) node.getValue();
        }
    }

    protected static class EntryIterator<V> extends MapIterator<IntKeyValue<V>> {

        protected EntryIterator(IntMap map) {
            super(map);
        }

        @Override
        protected IntKeyValue<V> getElement(MapNode node) {
            return node;
        }
    }

    /**
     * PUT stores value0 unconditionally; these lambda commands keep the default result, so callers
     * get the old value.
     */
    private static final MapOpCmd PUT_CMD = (func, key, oldValue, value0, value1) -> value0;
    /**
     * Keeps an existing value; when the key was absent the returned old value is null.
     */
    private static final MapOpCmd PUT_IF_ABSENT_CMD = (func, key, oldValue, value0, value1) -> oldValue == null ? value0 : oldValue;
    private static final MapOpCmd REMOVE_CMD = (func, key, oldValue, value0, value1) -> null;
    /**
     * Removes only if the current value equals value0; otherwise hands back the old value so
     * execute leaves the node alone.
     */
    private static final MapOpCmd REMOVE_IF_CMD = (func, key, oldValue, value0, value1) -> Objects.equals(oldValue, value0) ? null : oldValue;
    /**
     * Absent keys stay absent; present ones take value0.
     */
    private static final MapOpCmd REPLACE_CMD = (func, key, oldValue, value0, value1) -> oldValue == null ? null : value0;
    /**
     * Writes value1 only when a value exists and equals value0.
     */
    private static final MapOpCmd REPLACE_IF_CMD = (func, key, oldValue, value0, value1) -> oldValue == null || !Objects.equals(oldValue, value0) ? oldValue : value1;

    /**
     * The compute and merge commands override result to return the new value, i.e. what is mapped
     * after the call, or null if the entry ended up absent.
     */
    private static final MapOpCmd COMPUTE_IF_ABSENT_CMD = new MapOpCmd() {
        @Override
        public Object execute(Object func, int key, Object oldValue, Object value0, Object value1) {
            // The function runs only for a missing key; a null result stores nothing.
            return oldValue == null ? ((IntFunction) func).apply(key) : oldValue;
        }

        @Override
        public Object result(Object oldValue, Object newValue) { return newValue; }
    };
    private static final MapOpCmd COMPUTE_IF_PRESENT_CMD = new MapOpCmd() {
        @Override
        public Object execute(Object func, int key, Object oldValue, Object value0, Object value1) {
            // The function sees the current value; a null return removes the entry.
            return oldValue == null ? null : ((IntBeanFunction) func).apply(key, oldValue);
        }

        @Override
        public Object result(Object oldValue, Object newValue) { return newValue; }
    };
    private static final MapOpCmd COMPUTE_CMD = new MapOpCmd() {
        @Override
        public Object execute(Object func, int key, Object oldValue, Object value0, Object value1) {
            // Called with a null old value when the key is absent; returning null deletes the
            // entry or stores nothing.
            return ((IntBeanFunction) func).apply(key, oldValue);
        }

        @Override
        public Object result(Object oldValue, Object newValue) { return newValue; }
    };
    private static final MapOpCmd MERGE_CMD = new MapOpCmd() {
        @Override
        public Object execute(Object func, int key, Object oldValue, Object value0, Object value1) {
            // An absent key takes value0 directly; a present key with null value0 is kept;
            // otherwise the function combines old and new, and a null return removes the entry.
            if (oldValue == null) return value0;

            else return value0 == null ? oldValue : ((BiFunction) func).apply(oldValue, value0);
        }

        @Override
        public Object result(Object oldValue, Object newValue) { return newValue; }
    };
}
