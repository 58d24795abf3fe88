/*
 * Keeps elements in a growable backing array inherited from AbstractArray, with the live count in
 * size, and exposes them both as a Collection and as a queue whose poll takes from the end. Index
 * reads through get return null instead of throwing, and removals shift the tail left and null the
 * freed slot. Two read-only kinds sit beside it: a view cached per instance that delegates reads
 * to the wrapped array and turns writes into no-ops, and one empty instance shared by every
 * element type through emptyArray. The iterator reads through get against the live size, so
 * removals made through it stay in step.
 */
package org.cyralio.lite.common.util.collection;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.lang3.ArrayUtils;

public class DynamicArray<T> extends AbstractArray implements Collection<T>, ReferenceQueue<T> {

    /**
     * Created on first use by emptyArray and then handed out for every type argument.
     */
    private static EmptyArray emptyArray;

    /**
     * Checks once without the lock and again under the class lock, so callers racing on the first
     * call agree on one instance. The cast is sound only because that instance holds no elements
     * and ignores every write.
     */
    @SuppressWarnings("unchecked")
    public static <T> DynamicArray<T> emptyArray() {
        Object result = emptyArray;
        if(result == null) {
            synchronized (DynamicArray.class) {
                result = emptyArray;
                if(result == null) {
                    emptyArray = (EmptyArray) (result = new EmptyArray());
                }
            }
        }
        return (DynamicArray<T>) result;
    }

    private UnmodifiableArray<T> unmodifiable;

    public DynamicArray() {
        // A growth step of -1 is passed on to AbstractArray unchanged.
        this(0, -1);
    }

    public DynamicArray(int initializeCapacity) {
        this(initializeCapacity, -1);
    }

    public DynamicArray(int initializeCapacity, int increaseCapacity) {
        super(initializeCapacity, increaseCapacity);
    }

    /**
     * Pre-sizes to the collection's size; a null collection gives capacity 0 and addAll then adds
     * nothing.
     */
    public DynamicArray(Collection<? extends T> collection) {
        this(collection == null ? 0 : collection.size());
        addAll(collection);
    }

    public DynamicArray(Iterable<? extends T> iterable) {
        // Only a Collection reports its size up front; any other Iterable starts at capacity 0 and
        // grows while adding.
        this(iterable instanceof Collection ? ((Collection<?>)iterable).size() : 0);
        addAll(iterable);
    }

    public boolean isUnmodifiable() {
        return false;
    }

    @Override
    public DynamicArray<T> ensureCapacity(int capacity) {
        super.ensureCapacity(capacity);
        return this;
    }

    @Override
    public DynamicArray<T> trimCapacity() {
        super.trimCapacity();
        return this;
    }

    /**
     * Returns null both for an index outside [0, size) and for a stored null, so callers cannot
     * tell the two apart.
     */
    @SuppressWarnings("unchecked")
    public T get(int idx) {
        int localSize = size;
        Object[] localArray = array;
        return (localArray == null || (idx < 0 || idx >= localSize)) ? null : (T)localArray[idx];
    }

    /**
     * Shifts every element one slot right to free index 0, which costs time in proportion to size;
     * for example [a, b] becomes [x, a, b].
     */
    public boolean addFirst(T value) {
        int localSize = size;
        // The backing array is used directly after this call, so it has to have room for localSize
        // + 1 slots.
        ensureCapacity(localSize + 1);
        Object[] localArray = array;
        System.arraycopy(localArray, 0, localArray, 1, localSize);
        localArray[0] = value;
        size = localSize + 1;
        return true;
    }

    public void forceAdd(T t) {
        add(t);
    }

    @Override
    public boolean add(T value) {
        int idx = size;
        // Grows first so that the slot at the old size exists before it is written.
        ensureCapacity(idx + 1);
        array[idx] = value;
        size = idx + 1;
        return true;
    }

    /**
     * Takes from the end, so pairing add with poll gives last-in first-out order.
     */
    @Override
    public T poll() {
        return pollLast();
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean modified = false;
        if(c != null && !c.isEmpty()) {
            ensureCapacity(size + c.size());
            for(T e : c) {
                add(e);
                modified = true;
            }
        }
        return modified;
    }

    public boolean addAll(Iterable<? extends T> iterable) {
        boolean modified = false;
        if(iterable != null) {
            for(T e : iterable) {
                add(e);
                modified = true;
            }
        }
        return modified;
    }

    public boolean addAll(T[] array) {
        boolean modified = false;
        if(array != null) {
            for(T e : array) {
                add(e);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Goes through the iterator so that each removal moves the cursor back and the element after
     * it is not skipped. A null or empty argument returns false without looking at any element.
     */
    @Override
    public boolean removeAll(Collection<?> c) {
        boolean modified = false;
        if(c != null && !c.isEmpty()) {
            for(Iterator<?> it = iterator();it.hasNext();) {
                if(c.contains(it.next())) {
                    it.remove();
                    modified = true;
                }
            }
        }
        return modified;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        // Unlike removeAll, a null argument throws here instead of returning false.
        Objects.requireNonNull(c);
        boolean modified = false;
        for(Iterator<T> it = iterator();it.hasNext();) {
            if(!c.contains(it.next())) {
                it.remove();
                modified = true;
            }
        }
        return modified;
    }

    /**
     * An index outside [0, size) gives null and leaves the array as it was.
     */
    @SuppressWarnings("unchecked")
    public T removeByIdx(int idx) {
        T value;
        int localSize = size;
        Object[] localArray = array;
        if(idx < 0 || idx >= localSize || localArray == null) {
            value = null;
        } else {
            value = (T)localArray[idx];
            // Counts the elements behind idx; for size 5 and idx 1 this is 3, so slots 2 to 4 move
            // to 1 to 3.
            int length = localSize - (idx + 1);
            if(length == 0) {
                localArray[idx] = null;
            } else {
                System.arraycopy(localArray, idx + 1, localArray, idx, length);
                // Clears the last slot, which now holds a duplicate, so the array keeps no
                // reference to it.
                localArray[localSize - 1] = null;
            }
            size = localSize - 1;
        }
        return value;
    }

    /**
     * Removes only when the element at idx equals value under Objects.equals, so it acts like a
     * compare-and-remove on that position.
     */
    public boolean remove(int idx, Object value) {
        boolean removed = false;
        int localSize = size;
        Object[] localArray = array;
        if(idx >= 0 && idx < localSize && localArray != null) {
            if(Objects.equals(localArray[idx], value)) {
                int length = localSize - (idx + 1);
                if(length == 0) {
                    localArray[idx] = null;
                } else {
                    System.arraycopy(array, idx + 1, array, idx, length);
                    localArray[localSize - 1] = null;
                }
                size = localSize - 1;
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public boolean remove(Object value) {
        int idx = match(value);
        if(idx != -1) {
            removeByIdx(idx);
            return true;
        } else {
            return false;
        }
    }

    public void sort() {
        // Sorts only the live range [0, size) by natural order, so each element has to be
        // Comparable or Arrays.sort throws ClassCastException.
        if(size > 1) Arrays.sort(array, 0, size);
    }

    public void sort(Comparator<T> comparator) {
        if(size > 1) Arrays.sort((T[]) array, 0, size, comparator);
    }

    /**
     * A negative index is ignored. An index at or past size grows the array and size becomes idx +
     * 1, so set(5, x) on two elements gives size 6, and slots 2 to 4 join the live range with
     * whatever they held.
     */
    public void set(int idx, T value) {
        if(idx < 0) return;
        int newSize = idx + 1;
        ensureCapacity(newSize);
        array[idx] = value;
        size = Math.max(newSize, size);
    }

    @SuppressWarnings("unchecked")
    public T pollLast() {
        T result;
        int localSize = size;
        Object[] localArray = array;
        if(localArray == null || localSize < 1) {
            result = null;
        } else {
            int idx = localSize - 1;
            result = (T)localArray[idx];
            // Clears the slot so the array no longer refers to the removed element.
            localArray[idx] = null;
            size = idx;
        }
        return result;
    }


    public T first() {
        return get(0);
    }

    public T last() {
        // On an empty array this asks get for index -1 and so returns null.
        return get(size - 1);
    }

    /**
     * Returns the index of the first element equal to value under Objects.equals, so null matches
     * a stored null, or -1 when none is found.
     */
    public int match(Object value) {
        Object[] localArray = array;
        if(localArray == null) return -1;
        // Bounding by the array length as well as size keeps the loop inside the backing array.
        int len = Math.min(size, localArray.length);
        if(len == 0) return -1;
        for (int i=0; i<len; i++) {
            if(Objects.equals(localArray[i], value)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void forEach(Consumer<? super T> action) {
        if (action == null) return;
        // Reads array and size once, so the loop runs over the range that was live when it began.
        Object[] localArray = array;
        int localSize = size;
        if(localSize > 0 && localArray != null) {
            for (int i = 0; i<localSize; i++) {
                action.accept((T)localArray[i]);
            }
        }
    }

    @Override
    public boolean contains(Object value) {
        return match(value) != -1;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        // A null or empty argument counts as contained and gives true; each element otherwise
        // costs a linear scan.
        if(c != null && !c.isEmpty()) {
            for(Object v : c) {
                if(!contains(v)) return false;
            }
        }
        return true;
    }

    /**
     * Writes straight into the backing array with no bounds or size check, so size stays the same
     * and an index beyond the capacity throws ArrayIndexOutOfBoundsException.
     */
    public void directSet(int idx, T value) {
        array[idx] = value;
    }

    /**
     * Reads the raw slot with no check against size, so it can return cleared slots past the live
     * range.
     */
    @SuppressWarnings("unchecked")
    public T directGet(int idx) {
        return (T) array[idx];
    }

    /**
     * Hands subclasses the backing array itself, including the unused slots after size.
     */
    protected Object[] array() {
        return array;
    }

    @Override
    public Iterator<T> iterator() {
        // An empty array gets the shared empty iterator, so no cursor object is created for it.
        return isEmpty() ? Collections.emptyIterator() : new It<>(this);
    }

    @Override
    public Object[] toArray() {
        int localSize = size;
        Object[] localArray = array;
        // Copies only the live range, so the result never has trailing unused slots.
        return (localSize == 0 || localArray == null) ? ArrayUtils.EMPTY_OBJECT_ARRAY : Arrays.copyOf(localArray, localSize);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T1> T1[] toArray(T1[] a) {
        // A null argument falls back to an Object[] copy instead of throwing.
        if (a == null) return (T1[]) toArray();
        int localSize = size;
        Object[] localArray = array;
        if(localSize > 0 && localArray != null) {
            // Allocates a new array of the same component type only when the given one is too
            // short; otherwise the given array is filled and any slots from size onward keep their
            // previous contents.
            if (a.length < localSize) {
                a = (T1[]) Array.newInstance(a.getClass().getComponentType(), localSize);
            }
            // A component type that cannot hold the elements makes this copy throw
            // ArrayStoreException.
            System.arraycopy(localArray, 0, a, 0, localSize);
        }
        return a;
    }

    public <T1> T1[] toArray(Class<T1> type) {
        int localSize = size;
        Object[] localArray = array;
        @SuppressWarnings("unchecked")
        T1[] a = (T1[]) Array.newInstance(type, localSize);
        if(localSize > 0 && localArray != null) {
            System.arraycopy(localArray, 0, a, 0, localSize);
        }
        return a;
    }

    /**
     * Creates the view on first call and returns the same one afterwards, and since the view
     * delegates its reads it shows later changes to this array.
     */
    public DynamicArray<T> unmodifiableArray() {
        UnmodifiableArray<T> result = unmodifiable;
        if(result == null) {
            this.unmodifiable = result = new UnmodifiableArray<>(this);
        }
        return result;
    }

    /**
     * Holds no snapshot: hasNext compares with the live size and next reads through get, so next
     * past the end returns null instead of throwing.
     */
    private static class It<T> implements Iterator<T> {

        private final DynamicArray<T> array;
        /**
         * Index of the element that next will return; the one returned last sits at pos - 1.
         */
        private int pos;

        private It(DynamicArray<T> array) {
            this.array = array;
            this.pos = 0;
        }

        @Override
        public boolean hasNext() {
            return pos < array.size;
        }

        @Override
        public T next() {
            T result = array.get(pos);
            pos ++;
            return result;
        }

        /**
         * Does nothing if next has not been called or that element is already gone. After removing
         * it steps pos back by one, so for [a, b, c] removing b leaves pos at 1 and next returns
         * c.
         */
        @Override
        public void remove() {
            int p = pos - 1;
            if(p < 0 || p>=array.size) {
                return;
            }
            array.removeByIdx(p);
            pos = p;
        }
    }

    private static class UnmodifiableIt<T> extends It<T> {
        private UnmodifiableIt(DynamicArray<T> array) {
            super(array);
        }
        /**
         * Throws, where the view's own mutators fail silently by returning false or null.
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }
    }

    /**
     * Its own inherited storage stays empty. Every read is passed to the wrapped array, and every
     * write returns false or null or does nothing, so callers can only tell a refused change by
     * checking the result.
     */
    private static class UnmodifiableArray<T> extends DynamicArray<T> {

        /**
         * The array this view reads from, shared with its owner and never copied.
         */
        private final DynamicArray<T> dynamicArray;
        private UnmodifiableArray(DynamicArray<T> dynamicArray) {
            this.dynamicArray = dynamicArray;
        }

        @Override
        public boolean isUnmodifiable() {
            return true;
        }

        @Override
        public DynamicArray<T> ensureCapacity(int capacity) {
            return this;
        }

        @Override
        public DynamicArray<T> trimCapacity() {
            return this;
        }

        @Override
        public int capacity() {
            return dynamicArray.capacity();
        }

        @Override
        public T get(int idx) {
            return dynamicArray.get(idx);
        }

        @Override
        public boolean addFirst(T value) {
            return false;
        }

        @Override
        public boolean add(T value) {
            return false;
        }

        @Override
        public boolean addAll(Collection<? extends T> c) {
            return false;
        }

        @Override
        public boolean addAll(Iterable<? extends T> iterable) {
            return false;
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            return false;
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            return false;
        }

        @Override
        public void clear() {
        }

        @Override
        public T removeByIdx(int idx) {
            return null;
        }

        @Override
        public boolean remove(int idx, Object value) {
            return false;
        }

        @Override
        public boolean remove(Object value) {
            return false;
        }

        @Override
        public void set(int idx, T value) {
        }

        @Override
        public void sort() {
        }

        @Override
        public void sort(Comparator<T> comparator) {
        }

        @Override
        public T pollLast() {
            return null;
        }

        @Override
        public T first() {
            return dynamicArray.first();
        }

        @Override
        public T last() {
            return dynamicArray.last();
        }

        @Override
        public int match(Object value) {
            return dynamicArray.match(value);
        }

        @Override
        public boolean contains(Object value) {
            return dynamicArray.contains(value);
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            return dynamicArray.containsAll(c);
        }

        @Override
        public int size() {
            return dynamicArray.size();
        }

        @Override
        public boolean isEmpty() {
            return dynamicArray.isEmpty();
        }

        @Override
        public void directSet(int idx, T value) {
        }

        @Override
        public T directGet(int idx) {
            return dynamicArray.directGet(idx);
        }

        @Override
        public Iterator<T> iterator() {
            // Builds an iterator over the wrapped array whose remove throws, so iteration cannot
            // change the owner either.
            return dynamicArray.isEmpty() ? Collections.emptyIterator() : new UnmodifiableIt<>(dynamicArray);
        }

        @Override
        public Object[] toArray() {
            return dynamicArray.toArray();
        }

        @Override
        public <T1> T1[] toArray(T1[] a) {
            return dynamicArray.toArray(a);
        }

        @Override
        public <T1> T1[] toArray(Class<T1> type) {
            return dynamicArray.toArray(type);
        }

        @Override
        public boolean removeIf(Predicate<? super T> filter) {
            return false;
        }

        @Override
        public void forEach(Consumer<? super T> action) {
            dynamicArray.forEach(action);
        }

        @Override
        public DynamicArray<T> unmodifiableArray() {
            return this;
        }
    }
    
    /**
     * Shared by every element type through an unchecked cast in emptyArray. It reports size 0,
     * keeps no storage, ignores each write and returns null or -1 from each lookup.
     */
    private static class EmptyArray extends DynamicArray<Object> {
        @Override
        public boolean isUnmodifiable() {
            return true;
        }

        @Override
        public DynamicArray<Object> ensureCapacity(int capacity) {
            return this;
        }

        @Override
        public DynamicArray<Object> trimCapacity() {
            return this;
        }

        @Override
        public int capacity() {
            return 0;
        }

        @Override
        public Object get(int idx) {
            return null;
        }

        @Override
        public boolean addFirst(Object value) {
            return false;
        }

        @Override
        public boolean add(Object value) {
            return false;
        }

        @Override
        public boolean addAll(Collection<?> c) {
            return false;
        }

        @Override
        public boolean addAll(Iterable<?> iterable) {
            return false;
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            return false;
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            return false;
        }

        @Override
        public void clear() {
        }

        @Override
        public void sort() {
        }

        @Override
        public void sort(Comparator<Object> comparator) {
        }

        @Override
        public Object removeByIdx(int idx) {
            return null;
        }

        @Override
        public boolean remove(int idx, Object value) {
            return false;
        }

        @Override
        public boolean remove(Object value) {
            return false;
        }

        @Override
        public void set(int idx, Object value) {
        }

        @Override
        public Object pollLast() {
            return null;
        }

        @Override
        public Object first() {
            return null;
        }

        @Override
        public Object last() {
            return null;
        }

        @Override
        public int match(Object value) {
            return -1;
        }

        @Override
        public void forEach(Consumer<? super Object> action) {
        }

        @Override
        public boolean contains(Object value) {
            return false;
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            // Only an empty requirement is met: a null or empty collection gives true, and any
            // other collection gives false.
            return c == null || c.isEmpty();
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public void directSet(int idx, Object value) {
        }

        @Override
        public Object directGet(int idx) {
            return null;
        }

        @Override
        public Iterator<Object> iterator() {
            return Collections.emptyIterator();
        }

        @Override
        public Object[] toArray() {
            return ArrayUtils.EMPTY_OBJECT_ARRAY;
        }

        @Override
        public <T1> T1[] toArray(T1[] a) {
            // Returns the given array untouched, so its contents are not cleared.
            return a;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T1> T1[] toArray(Class<T1> type) {
            // A fresh zero-length array of the requested type is built on each call.
            return (T1[]) Array.newInstance(type, 0);
        }

        @Override
        public DynamicArray<Object> unmodifiableArray() {
            return this;
        }
    }
}
