/*
 * Static collection, map and array helpers. A null collection, map or array argument counts as
 * empty, and the getters return null instead of throwing. The converters always build a new
 * mutable, insertion-ordered result in a single pass over the source. The mapReduce pair keeps the
 * first element for each key and merges each later one into it through a BiConsumer the caller
 * supplies.
 */
package org.cyralio.lite.common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * <p>集合工具类，所有方法均可传入null</p>
 */
public class CollUtil {

    // ==================================Empty======================================

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * Array overload: a null or zero-length array counts as empty.
     */
    public static <T> boolean isNotEmpty(T[] array) {
        return array != null && array.length > 0;
    }

    public static int size(Collection<?> coll) {
        return coll == null ? 0 : coll.size();
    }

    public static boolean contains(Collection<?> coll, Object value) {
        return coll != null && coll.contains(value);
    }

    // ==================================Get======================================

    public static <T> T getFirst(Collection<T> coll) {
        if (isEmpty(coll)) return null;
        // A List is read at index 0 directly, while other collections give the iterator's first
        // element, which for an unordered set may be any element. A null first element comes back
        // as null, the same as for an empty collection.
        return coll instanceof List<T> list ? list.get(0) : coll.iterator().next();
    }

    /**
     * Null when the index is out of range instead of throwing.
     */
    public static <T> T get(List<T> list, int index) {
        // Example: for a list of 3 elements, get(list, 3) and get(list, -1) both return null.
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    /**
     * A null input is replaced by the immutable empty list, so the result must not be modified in
     * that case.
     */
    public static <T> List<T> def(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    public static <T> Set<T> emptySet() {
        return Collections.emptySet();
    }

    public static <K, V> Iterable<Map.Entry<K, V>> entries(Map<K, V> map) {
        // Returns an empty set for null, so the result can go straight into a for-each loop.
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    public static <T> void foreach(Collection<T> coll, Consumer<? super T> action) {
        if (coll != null) coll.forEach(action);
    }

    // ==================================Create======================================

    /**
     * A mutable set in argument order.
     */
    @SafeVarargs
    public static <T> Set<T> newSet(T... values) {
        Set<T> set = new LinkedHashSet<>();
        // A repeat keeps its first position: newSet(b, a, b) gives [b, a]. A null array gives an
        // empty set.
        if (values != null) Collections.addAll(set, values);
        return set;
    }

    public static <T> List<T> singletonList(T value) {
        return Collections.singletonList(value);
    }

    /**
     * ignoreEmpty skips elements that ObjUtil.isEmpty reports as empty (null, "", empty
     * collections ...).
     */
    public static <T> void addAll(Collection<T> coll, T[] values, boolean ignoreEmpty) {
        // Nothing is added when either the target collection or the array is null.
        if (coll == null || values == null) return;
        for (T v : values) {
            if (!ignoreEmpty || ObjUtil.isNotEmpty(v)) coll.add(v);
        }
    }

    // ==================================Convert======================================

    public static <T, R> List<R> toList(Collection<T> coll, Function<? super T, ? extends R> mapper) {
        return toList(coll, mapper, false);
    }

    /**
     * Always a new mutable list, in iteration order. ignoreNull drops null results of the mapper.
     */
    public static <T, R> List<R> toList(Collection<T> coll, Function<? super T, ? extends R> mapper, boolean ignoreNull) {
        // Sized from size(coll), which is 0 for null, so a null source gives an empty list.
        List<R> list = new ArrayList<>(size(coll));
        if (coll != null) {
            for (T e : coll) {
                R r = mapper.apply(e);
                // Example: toList([1, 2, 3], x -> x == 2 ? null : x, true) gives [1, 3]. With
                // false, it gives [1, null, 3].
                if (!ignoreNull || r != null) list.add(r);
            }
        }
        return list;
    }

    /**
     * Insertion-ordered, so the first element maps to the first entry. ignoreNull drops null
     * results of the mapper.
     */
    public static <T, R> Set<R> toSet(Collection<T> coll, Function<? super T, ? extends R> mapper, boolean ignoreNull) {
        Set<R> set = new LinkedHashSet<>();
        if (coll != null) {
            for (T e : coll) {
                R r = mapper.apply(e);
                if (!ignoreNull || r != null) set.add(r);
            }
        }
        return set;
    }

    /**
     * Insertion-ordered; for a repeated key the last element wins.
     */
    public static <T, K> Map<K, T> toMap(Collection<T> coll, Function<? super T, ? extends K> keyMapper) {
        Map<K, T> map = new LinkedHashMap<>();
        if (coll != null) {
            // put replaces the value but keeps the key's first position. For [a1, b, a2] keyed by
            // letter, the map is {a=a2, b=b}.
            for (T e : coll) map.put(keyMapper.apply(e), e);
        }
        return map;
    }

    public static <T, K> Map<K, List<T>> groupingBy(Collection<T> coll, Function<? super T, ? extends K> keyMapper) {
        Map<K, List<T>> map = new LinkedHashMap<>();
        if (coll != null) {
            // Groups appear in the order of each key's first element, and elements keep source
            // order within a group.
            for (T e : coll) map.computeIfAbsent(keyMapper.apply(e), k -> new ArrayList<>()).add(e);
        }
        return map;
    }

    /**
     * Keeps the first element of each key and folds every later one into it with
     * reduce.accept(first, later).
     */
    public static <T, K> Map<K, T> mapReduce(Collection<T> coll, Function<? super T, ? extends K> keyMapper, BiConsumer<T, T> reduce) {
        Map<K, T> map = new LinkedHashMap<>();
        if (coll != null) {
            for (T e : coll) {
                K key = keyMapper.apply(e);
                // putIfAbsent returns the element already stored, so first is null only when the
                // key is new. The later element is then folded into the first and not stored
                // itself.
                T first = map.putIfAbsent(key, e);
                if (first != null) reduce.accept(first, e);
            }
        }
        return map;
    }

    public static <T, K> List<T> mapReduceAsList(Collection<T> coll, Function<? super T, ? extends K> keyMapper, BiConsumer<T, T> reduce) {
        // Copies the values into a new list, ordered by each key's first occurrence.
        return new ArrayList<>(mapReduce(coll, keyMapper, reduce).values());
    }

    // ==================================Array======================================

    @SuppressWarnings("unchecked")
    public static <T> T[] newArray(Class<?> componentType, int len) {
        // Array.newInstance creates an array whose runtime component type is componentType, so the
        // unchecked cast holds only when T matches that type.
        return (T[]) Array.newInstance(componentType, len);
    }

    public static <T> T[] toArray(Collection<?> coll, Class<T> componentType) {
        // The array passed in has exactly the right size, so toArray fills it instead of
        // allocating another. A null collection gives a zero-length array of the component type.
        return coll == null ? newArray(componentType, 0) : coll.toArray(CollUtil.<T>newArray(componentType, coll.size()));
    }

    public static void arrayFillNull(Object[] array) {
        if (array != null) Arrays.fill(array, null);
    }

    /**
     * Nulls only the first len slots.
     */
    public static void arrayFillNull(Object[] array, int len) {
        // Math.min stops a len beyond the array's length from throwing: for an array of 4,
        // arrayFillNull(arr, 10) clears all 4 slots. A negative len makes Arrays.fill throw.
        if (array != null) Arrays.fill(array, 0, Math.min(len, array.length), null);
    }
}
