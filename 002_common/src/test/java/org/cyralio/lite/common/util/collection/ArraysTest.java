package org.cyralio.lite.common.util.collection;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class ArraysTest {

    @Test
    void dynamicArrayAddRemoveSortAndGrow() {
        DynamicArray<Integer> array = new DynamicArray<>();
        for (int i = 0; i < 100; i++) array.add(i);
        array.addFirst(-1);
        assertEquals(101, array.size());
        assertEquals(-1, array.first());
        assertEquals(99, array.last());
        // Out-of-range reads give null instead of throwing.
        assertNull(array.get(101));
        assertNull(array.get(-1));

        assertEquals(50, array.removeByIdx(51));
        assertTrue(array.remove((Object) 0));
        assertFalse(array.remove(1, 7));
        assertEquals(99, array.size());
        assertEquals(51, array.get(50));

        // Iterator removal steps back, so no element is skipped.
        for (Iterator<Integer> it = array.iterator(); it.hasNext(); ) if (it.next() % 2 == 0) it.remove();
        assertEquals(51, array.size());
        assertEquals(-1, array.get(0));
        assertEquals(1, array.get(1));

        array.sort(Comparator.reverseOrder());
        assertEquals(99, array.first());
        assertEquals(-1, array.last());
        array.sort();
        assertEquals(-1, array.first());

        assertEquals(99, array.poll());
        array.set(60, 7);
        assertEquals(61, array.size());
        assertNull(array.get(55));
        assertArrayEquals(new Integer[]{-1, 1, 3}, Arrays.copyOf(array.toArray(Integer.class), 3));

        array.clear();
        assertTrue(array.isEmpty());
        assertNull(array.poll());
    }

    @Test
    void unmodifiableViewReadsThroughAndIgnoresWrites() {
        DynamicArray<String> array = new DynamicArray<>(List.of("a", "b"));
        DynamicArray<String> view = array.unmodifiableArray();
        view.add("c");
        assertFalse(view.retainAll(List.of("a")));
        assertEquals(2, view.size());
        array.add("c");
        assertEquals("c", view.last());
        assertThrows(UnsupportedOperationException.class, () -> {
            Iterator<String> it = view.iterator();
            it.next();
            it.remove();
        });
    }

    @Test
    void defaultDequeOrderAndNodeLifecycle() {
        DefaultDeque<String> deque = new DefaultDeque<>();
        deque.add("b");
        deque.addFirst("a");
        deque.add("c");
        assertEquals(3, deque.size());
        assertEquals("a", deque.first());
        assertEquals("c", deque.last());

        DefaultDeque.DequeIterator<String> it = deque.iterator();
        assertEquals("a", it.next());
        it.add("x");
        it.remove();
        List<String> values = new ArrayList<>();
        deque.forEach(values::add);
        assertEquals(List.of("x", "b", "c"), values);

        // A removed node can never join a deque again.
        DequeNode<String> node = deque.tailNode();
        assertTrue(deque.remove(node));
        assertFalse(deque.remove(node));
        deque.addLastNode(node);
        assertEquals(2, deque.size());
        assertEquals("b", deque.last());

        assertEquals("b", deque.pollLast());
        assertEquals("x", deque.poll());
        assertNull(deque.poll());
        assertTrue(deque.isEmpty());
        assertNull(deque.headerNode());
        assertNull(deque.tailNode());
    }
}
