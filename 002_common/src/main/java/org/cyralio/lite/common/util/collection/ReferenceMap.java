/*
 * Implements a hash map whose key hashing and key equality are supplied as functions. Every entry
 * is a node that sits in two linked lists at once: a bucket chain through tableNext, and a doubly
 * linked insertion-order list from header to tail. Iteration, the views and value scans all walk
 * the insertion-order list. Every mutating Map method goes through execute, which takes a MapOpCmd
 * that returns the new value. A null new value removes the key, so null values are never stored.
 */
package org.cyralio.lite.common.util.collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.cyralio.lite.common.data.KeyValue;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.common.util.NumUtil;

public class ReferenceMap<K, V> implements Map<K, V> {

    /**
     * Bucket count used when the first insertion finds no table yet; threshold 12 is three
     * quarters of it.
     */
    protected static final int DEF_INITIALIZE_CAPACITY = 16;
    /**
     * Growth stops at 1 << 24 buckets. Past that, the chains just get longer.
     */
    protected static final int MAX_TABLE_CAPACITY = 1 << 24;

    /**
     * These are raw function types. The constructor replaces a null argument with the MapFunctions
     * default.
     */
    protected final ToIntFunction keyHashFunc;
    protected final BiPredicate keyEqualFunc;

    protected MapNode header;
    protected MapNode tail;
    protected int size;
    /**
     * Always set to three quarters of the table length. For example, 128 buckets give (128 >>> 2)
     * * 3 = 96.
     */
    protected int resizeThreshold;
    /**
     * Stays null until a positive initial capacity, ensureCapacity or the first non-null insertion
     * allocates it. Its length is a power of two, so a bucket index is keyHash & (length - 1).
     */
    protected MapNode[] table;

    /**
     * The views are created on first request and then reused. They read this map's fields
     * directly, so they always show its current contents.
     */
    protected MapKeys keys;
    protected MapValues values;
    protected MapEntries entries;

    public static <V> ReferenceMap<String, V> newIgnoredCaseMap() {
        return newIgnoredCaseMap(DEF_INITIALIZE_CAPACITY);
    }

    /**
     * Pairs the MapFunctions ignored-case hash and equality functions, which must agree with each
     * other for lookups to work.
     */
    public static <V> ReferenceMap<String, V> newIgnoredCaseMap(int initializeCapacity) {
        return new ReferenceMap<>(MapFunctions.IGNORED_CASE_KEY_HASH_FUNC,
                MapFunctions.IGNORED_CASE_KEY_EQUAL_FUNC, initializeCapacity);
    }

    public static <K, V> ReferenceMap<K, V> newIdentityMap() {
        return newIdentityMap(DEF_INITIALIZE_CAPACITY);
    }

    /**
     * Uses the default hash function with identity equality.
     */
    public static <K, V> ReferenceMap<K, V> newIdentityMap(int initializeCapacity) {
        return new ReferenceMap<>(MapFunctions.DEF_KEY_HASH_FUNC, MapFunctions.IDENTITY_KEY_EQUAL_FUNC,
                initializeCapacity);
    }

    public static <K, V> ReferenceMap<K, V> newMap() {
        return newMap(DEF_INITIALIZE_CAPACITY);
    }

    public static <K, V> ReferenceMap<K, V> newMap(int initializeCapacity) {
        return new ReferenceMap<>(initializeCapacity);
    }

    /**
     * Capacity 0 allocates nothing; the table is created by the first insertion.
     */
    public ReferenceMap() {
        this(0);
    }

    public ReferenceMap(int initializeCapacity) {
        this(MapFunctions.DEF_KEY_HASH_FUNC, MapFunctions.DEF_KEY_EQUAL_FUNC, initializeCapacity);
    }

    public ReferenceMap(ToIntFunction keyHashFunc, BiPredicate keyEqualFunc) {
        this(keyHashFunc, keyEqualFunc, 0);
    }

    public ReferenceMap(ToIntFunction keyHashFunc, BiPredicate keyEqualFunc, int initializeCapacity) {
        this.keyHashFunc = keyHashFunc == null ? MapFunctions.DEF_KEY_HASH_FUNC : keyHashFunc;
        this.keyEqualFunc = keyEqualFunc == null ? MapFunctions.DEF_KEY_EQUAL_FUNC : keyEqualFunc;
        if (initializeCapacity > 0) {
            // The requested capacity is rounded with NumUtil.plus.ceilPower2 and capped, so that
            // masking with length - 1 selects a bucket.
            this.table = new MapNode[Math.min(NumUtil.plus.ceilPower2(initializeCapacity), MAX_TABLE_CAPACITY)];
            this.resizeThreshold = (table.length >>> 2) * 3;
        }
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        // Works as a presence test because execute never stores a null value.
        return get(key) != null;
    }

    @Override
    public boolean containsValue(Object value) {
        // Linear scan in insertion order. It compares with Objects.equals, not with keyEqualFunc.
        for (MapNode node = header; node != null; node = node.next) {
            if (Objects.equals(node.getValue(), value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void forEach(BiConsumer<? super K, ? super V> action) {
        for (MapNode node = header; node != null; node = node.next) {
            action.accept((K) node.getKey(), (V) node.getValue());
        }
    }

    @Override
    public V get(Object key) {
        MapNode node = getNode(key);
        return node == null ? null : (V) node.getValue();
    }

    /**
     * The new value is simply the argument. The default result returns the old value, so put
     * returns the previous mapping. Putting null removes the key.
     */
    private static final MapOpCmd PUT_CMD = (func, key, oldValue, value0, value1) -> value0;
    @Override
    public V put(K key, V value) {
        return (V) execute(PUT_CMD, key, value, null, null);
    }

    /**
     * An existing value is returned unchanged, which execute treats as no change. The default
     * result gives the old value, or null if the key was absent.
     */
    private static final MapOpCmd PUT_IF_ABSENT_CMD = (func, key, oldValue, value0, value1) ->
            oldValue == null ? value0 : oldValue;
    @Override
    public V putIfAbsent(K key, V value) {
        return (V) execute(PUT_IF_ABSENT_CMD, key, value, null, null);
    }

    private static final MapOpCmd REMOVE_CMD = (func, key, oldValue, value0, value1) -> null;
    @Override
    public V remove(Object key) {
        return (V) execute(REMOVE_CMD, key, null, null, null);
    }

    /**
     * The value is removed only when it equals value0. Otherwise the old value is kept, and
     * execute leaves it in place.
     */
    private static final MapOpCmd REMOVE_IF_CMD = (func, key, oldValue, value0, value1) ->
            Objects.equals(oldValue, value0) ? null : oldValue;
    @Override
    public boolean remove(Object key, Object value) {
        Object old = execute(REMOVE_IF_CMD, key, value, null, null);
        // The command returns the old value whether or not it removed it. Success is therefore
        // recomputed as "old was present and equal".
        return old != null && Objects.equals(old, value);
    }

    /**
     * An absent key yields null, and removeMapNode ignores a null node, so nothing is inserted.
     */
    private static final MapOpCmd REPLACE_CMD = (func, key, oldValue, value0, value1) -> oldValue == null ? null : value0;
    @Override
    public V replace(K key, V value) {
        return (V) execute(REPLACE_CMD, key, value, null, null);
    }

    /**
     * Here value0 is the expected current value and value1 is the replacement.
     */
    private static final MapOpCmd REPLACE_IF_CMD = (func, key, oldValue, value0, value1) ->
            (oldValue != null && Objects.equals(oldValue, value0)) ? value1 : oldValue;
    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        Object old = execute(REPLACE_IF_CMD, key, oldValue, newValue, null);
        // Mirrors remove(key, value). The returned old value is compared again with the expected
        // one to report whether the swap happened.
        return (old != null && Objects.equals(old, oldValue));
    }

    /**
     * Overrides result to return the computed value rather than the old one. If the function
     * returns null, the key stays absent.
     */
    private static final MapOpCmd COMPUTE_IF_ABSENT_CMD = new MapOpCmd() {
        @Override
        public Object execute(Object func, Object key, Object oldValue, Object value0, Object value1) {
            return oldValue == null ? ((Function) func).apply(key) : oldValue;
        }
        @Override
        public Object result(Object oldValue, Object newValue) {
            return newValue;
        }
    };
    @Override
    public V computeIfAbsent(K key, @NotNull Function<? super K, ? extends V> mappingFunction) {
        Objects.requireNonNull(mappingFunction);
        // The function goes in the last execute parameter, which execute forwards as the command's
        // func argument.
        return (V) execute(COMPUTE_IF_ABSENT_CMD, key, null, null, mappingFunction);
    }

    private static final MapOpCmd COMPUTE_IF_PRESENT_CMD = new MapOpCmd() {
        @Override
        public Object execute(Object func, Object key, Object oldValue, Object value0, Object value1) {
            // If the remapping function returns null, execute removes the existing entry.
            return oldValue == null ? null : ((BiFunction) func).apply(key, oldValue);
        }
        @Override
        public Object result(Object oldValue, Object newValue) {
            return newValue;
        }
    };
    @Override
    public V computeIfPresent(K key, @NotNull BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
        Objects.requireNonNull(remappingFunction);
        return (V) execute(COMPUTE_IF_PRESENT_CMD, key, null, null, remappingFunction);
    }

    private static final MapOpCmd COMPUTE_CMD = new MapOpCmd() {
        @Override
        public Object execute(Object func, Object key, Object oldValue, Object value0, Object value1) {
            // Called even when the key is absent, with oldValue null. A null result removes the
            // key or leaves it absent.
            return ((BiFunction) func).apply(key, oldValue);
        }
        @Override
        public Object result(Object oldValue, Object newValue) {
            return newValue;
        }
    };
    @Override
    public V compute(K key, @NotNull BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
        Objects.requireNonNull(remappingFunction);
        return (V) execute(COMPUTE_CMD, key, null, null, remappingFunction);
    }

    private static final MapOpCmd MERGE_CMD = new MapOpCmd() {
        @Override
        public Object execute(Object func, Object key, Object oldValue, Object value0, Object value1) {
            // With no existing value, the given value is stored as is and the function is not
            // called. A null given value keeps the current mapping.
            if (oldValue == null) {
                return value0;
            }
            if (value0 == null) {
                return oldValue;
            }
            return ((BiFunction) func).apply(oldValue, value0);
        }
        @Override
        public Object result(Object oldValue, Object newValue) {
            return newValue;
        }
    };
    @Override
    public V merge(
            K key, @Nullable V value, @NotNull BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
        Objects.requireNonNull(remappingFunction);
        return (V) execute(MERGE_CMD, key, value, null, remappingFunction);
    }

    @Override
    public void putAll(@Nullable Map<? extends K, ? extends V> m) {
        // A null or empty source is a no-op. Otherwise each entry goes through put, so null values
        // in the source remove keys here.
        if (m == null || m.isEmpty()) {
            return;
        }
        for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        // Empties the buckets but keeps the table length and resize threshold, so capacity is not
        // released.
        CollUtil.arrayFillNull(table);
        size = 0;
        header = tail = null;
    }

    @Override
    @NotNull
    public Set<K> keySet() {
        if (keys == null) {
            keys = new MapKeys(this);
        }
        return keys;
    }

    @Override
    @NotNull
    public Collection<V> values() {
        if (values == null) {
            values = new MapValues(this);
        }
        return values;
    }

    @Override
    @NotNull
    public Set<Entry<K, V>> entrySet() {
        if (entries == null) {
            entries = new MapEntries(this);
        }
        return entries;
    }

    /**
     * Hashes with the same spreading as execute, masks to a bucket, then walks tableNext until
     * keyEqualFunc matches. Returns null when there is no table or no match.
     */
    protected MapNode getNode(Object key) {
        MapNode[] localTable = table;
        if (localTable == null) {
            return null;
        }
        int keyHash = keyHash(keyHashFunc, key);
        int index = keyHash & (localTable.length - 1);
        MapNode node = localTable[index];
        while (node != null) {
            if (keyEqualFunc.test(node.getKey(), key)) {
                break;
            }
            node = node.tableNext;
        }
        return node;
    }

    public void ensureCapacity(int capacity) {
        if (capacity < 1) {
            return;
        }
        // For example, capacity 12 gives (4 << 2) + 3 = 19 slots. That is then rounded to a power
        // of two or passed to resize0.
        int newCapacity = ((capacity / 3) << 2) + 3; // 按0.75负载因子计算
        MapNode[] localTable = table;
        if (localTable == null) {
            this.table = new MapNode[Math.min(NumUtil.plus.ceilPower2(newCapacity), MAX_TABLE_CAPACITY)];
            this.resizeThreshold = (table.length >>> 2) * 3;
        } else if (localTable.length < newCapacity) {
            // Only grows, and only when the current table is smaller than the computed need.
            resize0(localTable, newCapacity);
        }
    }

    /**
     * Central path for every mutation. It finds the key's node and tracks its chain predecessor.
     * It asks the command for the new value, then removes, appends, updates or leaves the entry.
     * The table is allocated only when there is a non-null value to store.
     */
    protected Object execute(MapOpCmd opCmd, Object key, Object value0, Object value1, Object opFunc) {
        int keyHash = keyHash(keyHashFunc, key);
        MapNode[] localTable = table;
        if (localTable == null) {
            Object newValue = opCmd.execute(opFunc, key, null, value0, value1);
            if (newValue != null) {
                this.table = localTable = new MapNode[DEF_INITIALIZE_CAPACITY];
                this.resizeThreshold = 12;
                // keyHash & 15 is the bucket index for a 16-slot table. The node is the first in
                // its chain, so prev is null.
                addMapNode(localTable, keyHash & 15, null, new MapNode(keyHash, key, newValue));
            }
            return opCmd.result(null, newValue);
        }
        int index = keyHash & (localTable.length - 1);
        MapNode node = localTable[index];
        MapNode prev = null;
        // When the loop ends without a match, prev is the last node of the chain, so a new node is
        // appended at the chain's end.
        while (node != null && !keyEqualFunc.test(node.getKey(), key)) {
            prev = node;
            node = node.tableNext;
        }
        Object oldValue = node == null ? null : node.getValue();
        Object newValue = opCmd.execute(opFunc, key, oldValue, value0, value1);
        // Covers both removal of a present key and a no-op for an absent one, since removeMapNode
        // ignores a null node.
        if (newValue == null) {
            removeMapNode(localTable, index, prev, node);
            return opCmd.result(oldValue, null);
        }
        if (node == null) {
            int newSize = addMapNode(localTable, index, prev, new MapNode(keyHash, key, newValue));
            // Growth is checked only after adding a node. For example, the 13th entry in a 16-slot
            // table exceeds 12 and doubles the table to 32.
            resize(localTable, newSize);
            return opCmd.result(null, newValue);
        } else if (newValue != oldValue) {
            node.setValue(newValue);
            return opCmd.result(oldValue, newValue);
        } else {
            // The value is unchanged, so the stored old value is returned. For every command here,
            // result would give the same object in this case.
            return oldValue;
        }
    }

    /**
     * Links the node into its bucket chain, appends it to the insertion-order list, and returns
     * the new size for the resize check.
     */
    private int addMapNode(MapNode[] localTable, int index, MapNode prev, MapNode node) {
        if (prev == null) {
            localTable[index] = node;
        } else {
            prev.tableNext = node;
        }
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
     * Unlinks the node from both lists, fixing header and tail at the ends. The removed node's own
     * next link is left as it was.
     */
    private void removeMapNode(MapNode[] localTable, int index, MapNode prev, MapNode node) {
        if (node == null) {
            return;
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
        size--;
    }

    /**
     * Finds the node's bucket from its cached keyHash and searches by identity. A node that is no
     * longer in the table is ignored.
     */
    private void removeMapNode(MapNode node) {
        if (node == null) {
            return;
        }
        MapNode[] localTable = table;
        if (localTable == null) {
            return;
        }
        int idx = node.keyHash & (localTable.length - 1);
        MapNode n = localTable[idx];
        MapNode prev = null;
        while (n != null && n != node) {
            prev = n;
            n = n.tableNext;
        }
        removeMapNode(localTable, idx, prev, n);
    }

    /**
     * Growth always doubles here. Targeted sizes come only from ensureCapacity.
     */
    private void resize(MapNode[] localTable, int size) {
        if (size > resizeThreshold) {
            resize0(localTable);
        }
    }

    /**
     * Rehashes every node into a table of the rounded target size. Each node is pushed onto the
     * head of its new bucket, so order within a chain can reverse.
     */
    private void resize0(MapNode[] localTable, int newCapacity) {
        int oldCapacity = localTable.length;
        if (oldCapacity >= MAX_TABLE_CAPACITY) {
            return;
        }
        newCapacity = Math.min(NumUtil.plus.ceilPower2(newCapacity), MAX_TABLE_CAPACITY);
        // A target of exactly double the current length uses the cheaper split rehash.
        if (newCapacity == oldCapacity << 1) {
            resize0(localTable);
        } else {
            MapNode[] newTable = new MapNode[newCapacity];
            int mask = newCapacity - 1;
            for (MapNode node : localTable) {
                if (node != null) {
                    MapNode next;
                    do {
                        next = node.tableNext;
                        int index = node.keyHash & mask;
                        node.tableNext = newTable[index];
                        newTable[index] = node;
                    } while ((node = next) != null);
                }
            }
            this.table = newTable;
            this.resizeThreshold = (newCapacity >>> 2) * 3;
        }
    }

    /**
     * Doubling adds one mask bit equal to oldCapacity, so each node either keeps index i or moves
     * to i + oldCapacity. For example, with oldCapacity 16, keyHash 53 has bit 16 set, so it moves
     * from 5 to 21, and 53 & 31 = 21. Relative order inside each half is preserved.
     */
    private void resize0(MapNode[] localTable) {
        int oldCapacity = localTable.length;
        if (oldCapacity >= MAX_TABLE_CAPACITY) {
            return;
        }
        int newCapacity = oldCapacity << 1;
        MapNode[] newTable = new MapNode[newCapacity];
        MapNode loHead, loTail, hiHead, hiTail, next;
        for (int i = 0; i < oldCapacity; i++) {
            MapNode node = localTable[i];
            if (node != null) {
                loHead = loTail = null;
                hiHead = hiTail = null;
                do {
                    next = node.tableNext;
                    if ((oldCapacity & node.keyHash) == 0) {
                        if (loHead == null) {
                            loHead = node;
                        } else {
                            loTail.tableNext = node;
                        }
                        loTail = node;
                    } else {
                        if (hiHead == null) {
                            hiHead = node;
                        } else {
                            hiTail.tableNext = node;
                        }
                        hiTail = node;
                    }
                } while ((node = next) != null);
                // Ends each split chain. Its last node may still point to a node that went to the
                // other half.
                if (loTail != null) {
                    loTail.tableNext = null;
                }
                newTable[i] = loHead;
                if (hiTail != null) {
                    hiTail.tableNext = null;
                }
                newTable[i + oldCapacity] = hiHead;
            }
        }
        this.table = newTable;
        this.resizeThreshold = (newCapacity >>> 2) * 3;
    }

    /**
     * A null key never reaches the hash function and always lands in bucket 0.
     */
    protected int keyHash(ToIntFunction<Object> keyHashFunc, Object key) {
        if (key == null) {
            return 0;
        }
        int h = keyHashFunc.applyAsInt(key);
        // Bucket indices use only the low bits, so the high half is XORed into them.
        return h ^ (h >>> 16); // 减少hash冲突
    }

    /**
     * execute returns the value to store, with null meaning remove. result chooses what the public
     * method returns and defaults to the old value.
     */
    protected interface MapOpCmd {

        Object execute(Object func, Object key, Object oldValue, Object value0, Object value1);

        default Object result(Object oldValue, Object newValue) {
            return oldValue;
        }

    }

    /**
     * Holds the spread hash computed once at insertion, so rehashing never calls keyHashFunc
     * again. tableNext links the bucket chain, while prev and next link the insertion-order list.
     */
    protected static class MapNode<K, V> extends KeyValue<K, V> {

        private static final long serialVersionUID = -9007851373470601213L;

        protected final int keyHash;
        protected volatile MapNode<K, V> prev;
        protected volatile MapNode<K, V> next;
        protected volatile MapNode<K, V> tableNext;

        public MapNode(int keyHash, K key, V value) {
            super(key, value);
            this.keyHash = keyHash;
        }

        /**
         * Compares key and value with Objects.equals against any Map.Entry, independent of the
         * map's key equality function.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            if (obj instanceof Map.Entry entry) {
                return Objects.equals(key, entry.getKey()) && Objects.equals(value, entry.getValue());
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Returns the cached spread hash of the key.
            return keyHash;
        }

    }

    /**
     * Shared base of the three views. Size, emptiness, clear and toArray go straight to the
     * backing map, and every add or remove method throws UnsupportedOperationException.
     */
    protected static abstract class MapCollection<E> implements Collection<E> {

        protected final ReferenceMap map;

        protected MapCollection(ReferenceMap map) {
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
            if (c == null || c.isEmpty()) {
                return true;
            }
            for (Object e : c) {
                if (!contains(e)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void clear() {
            map.clear();
        }

        @Override
        public Object @NotNull [] toArray() {
            return toArray(new Object[size()]);
        }

        @Override
        public <T> T @NotNull [] toArray(@NotNull T[] array) {
            Objects.requireNonNull(array);
            // A smaller array is replaced by a new one of the same component type via
            // CollUtil.newArray. Elements are then filled in insertion order.
            if (array.length < size()) {
                array = CollUtil.newArray(array.getClass().getComponentType(), size());
            }
            int i = 0;
            MapNode node = map.header;
            while (node != null) {
                array[i] = (T) getElement(node);
                node = node.next;
                ++i;
            }
            return array;
        }

        protected abstract E getElement(MapNode node);
    }

    protected static class MapKeys<E> extends MapCollection<E> implements Set<E> {

        protected MapKeys(ReferenceMap map) {
            super(map);
        }

        @Override
        protected E getElement(MapNode node) {
            return (E) node.getKey();
        }

        @Override
        public boolean contains(Object o) {
            // Delegates to containsKey, so membership follows the map's own key equality.
            return map.containsKey(o);
        }

        @Override
        public Iterator<E> iterator() {
            return new KeyIterator<>(map);
        }
    }

    protected static class MapValues<E> extends MapCollection<E> {

        protected MapValues(ReferenceMap map) {
            super(map);
        }

        @Override
        protected E getElement(MapNode node) {
            return (E) node.getValue();
        }

        @Override
        public boolean contains(Object o) {
            // Linear scan through containsValue.
            return map.containsValue(o);
        }

        @Override
        public Iterator<E> iterator() {
            return new ValueIterator<>(map);
        }
    }

    protected static class MapEntries<K, V> extends MapCollection<Entry<K, V>> implements Set<Entry<K, V>> {

        protected MapEntries(ReferenceMap map) {
            super(map);
        }

        @Override
        protected Entry<K, V> getElement(MapNode node) {
            return node;
        }

        /**
         * Scans every node and matches key and value with MapNode.equals.
         */
        @Override
        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            for (MapNode node = map.header; node != null; node = node.next) {
                if (node.equals(o)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Iterator<Entry<K, V>> iterator() {
            return new EntryIterator<>(map);
        }
    }

    /**
     * Walks the insertion-order list from the header captured at construction. The next pointer is
     * advanced before an element is returned, so removing that element does not break traversal.
     */
    protected static abstract class MapIterator<E> implements Iterator<E> {

        private final ReferenceMap map;
        private MapNode node;
        private MapNode prev;

        protected MapIterator(ReferenceMap map) {
            this.map = map;
            this.node = map.header;
        }

        @Override
        public boolean hasNext() {
            return node != null;
        }

        @Override
        public E next() {
            MapNode n = this.node;
            if (n == null) {
                throw new NoSuchElementException();
            }
            this.prev = n;
            this.node = node.next;
            return getElement(n);
        }

        @Override
        public void remove() {
            // Removes the node last returned by next. prev is then cleared, so a repeated remove,
            // or one before any next, does nothing.
            map.removeMapNode(prev);
            prev = null;
        }

        protected abstract E getElement(MapNode node);

    }

    protected static class KeyIterator<E> extends MapIterator<E> {

        protected KeyIterator(ReferenceMap map) {
            super(map);
        }

        @Override
        protected E getElement(MapNode node) {
            return (E) node.getKey();
        }
    }

    protected static class ValueIterator<E> extends MapIterator<E> {

        protected ValueIterator(ReferenceMap map) {
            super(map);
        }

        @Override
        protected E getElement(MapNode node) {
            return (E) node.getValue();
        }
    }

    /**
     * The entries handed out are the map's own nodes, not copies.
     */
    protected static class EntryIterator<K, V> extends MapIterator<Entry<K, V>> {

        protected EntryIterator(ReferenceMap map) {
            super(map);
        }

        @Override
        protected Entry<K, V> getElement(MapNode node) {
            return node;
        }
    }

}
