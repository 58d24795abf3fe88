/*
 * Exercises the collection package's maps: IntMap and LongMap with primitive keys, ReferenceMap
 * with its plain, ignore-case and identity key strategies, and ArrayMap with a key-equality
 * function. Each test fills a map, then checks the return values of put, get and remove, the size,
 * and what iteration through the views shows. The tests share no state.
 */
package org.cyralio.lite.common.util.collection;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cyralio.lite.common.data.IntKeyValue;
import org.cyralio.lite.common.data.LongKeyValue;
import org.junit.jupiter.api.Test;

class MapsTest {

    @Test
    void intMapPutGetRemoveIterateAndGrow() {
        IntMap<String> map = new IntMap<>();
        // Negative keys and keys sharing low bits land in the same buckets and must stay apart.
        for (int i = -50; i < 450; i++) assertNull(map.put(i, "v" + i));
        // Keys run from -50 to 449, which gives 500 entries.
        assertEquals(500, map.size());
        assertEquals("v-50", map.get(-50));
        assertEquals("v449", map.get(449));
        assertEquals("v449", map.put(449, "x"));
        assertEquals("x", map.get(449));
        assertEquals("v10", map.remove(10));
        assertNull(map.get(10));
        // Putting null removes the key.
        assertEquals("v7", map.put(7, null));
        assertNull(map.get(7));
        // 500 minus key 10, removed directly, and key 7, removed by the null put, gives 498.
        assertEquals(498, map.size());

        // Iteration follows insertion order, and iterator removal unlinks the entry.
        List<Integer> keys = new ArrayList<>();
        for (Iterator<IntKeyValue<String>> it = map.entrySet().iterator(); it.hasNext(); ) {
            IntKeyValue<String> e = it.next();
            keys.add(e.getKey());
            if (e.getKey() < 0) it.remove();
        }
        assertEquals(-50, keys.get(0));
        // Key 449 stays last even though its value was replaced, so replacing a value does not
        // move the entry.
        assertEquals(449, keys.get(keys.size() - 1));
        // The 50 negative keys, -50 to -1, were removed through the iterator: 498 - 50 = 448.
        assertEquals(448, map.size());
        assertNull(map.get(-1));
        assertEquals(448, map.keySet().toArray(new Integer[0]).length);

        map.ensureCapacity(5000);
        assertEquals("v300", map.get(300));
        map.clear();
        assertTrue(map.isEmpty());
        assertNull(map.get(300));
    }

    @Test
    void longMapKeepsKeysDifferingOnlyInHighBits() {
        // The small initial capacity forces growth; i and (i << 32) | i share their low 32 bits,
        // so only the high bits tell them apart.
        LongMap<Long> map = new LongMap<>(4);
        for (long i = 1; i <= 300; i++) {
            map.put(i, i);
            map.put((i << 32) | i, -i);
        }
        assertEquals(600, map.size());
        assertEquals(5L, map.get(5L));
        assertEquals(-5L, map.get((5L << 32) | 5));
        assertEquals(5L, map.remove(5L));
        assertEquals(-5L, map.get((5L << 32) | 5));
        // The key is present, so its value is returned and the function's 0 is never stored.
        assertEquals(-5L, map.computeIfAbsent((5L << 32) | 5, k -> 0L));
        assertEquals(599, map.size());
        long sum = 0;
        for (LongKeyValue<Long> e : map.entrySet()) sum += e.getValue();
        // Each pair i and -i cancels out, except 5, whose positive entry was removed, which leaves
        // -5.
        assertEquals(-5L, sum);
    }

    @Test
    void referenceMapStrategies() {
        ReferenceMap<String, Integer> map = ReferenceMap.newMap(2);
        for (int i = 0; i < 200; i++) map.put("k" + i, i);
        assertEquals(200, map.size());
        assertEquals(150, map.get("k150"));
        assertEquals(150, map.remove("k150"));
        assertFalse(map.containsKey("k150"));
        // The keys iterate in insertion order, so k0 comes first.
        assertEquals("k0", map.keySet().iterator().next());
        Map.Entry<String, Integer> first = map.entrySet().iterator().next();
        // setValue on a view entry writes through to the map and returns the old value.
        assertEquals(0, first.setValue(100));
        assertEquals(100, map.get("k0"));

        ReferenceMap<String, Integer> ignoredCase = ReferenceMap.newIgnoredCaseMap();
        ignoredCase.put("Content-Type", 1);
        assertEquals(1, ignoredCase.put("CONTENT-TYPE", 2));
        assertEquals(2, ignoredCase.get("content-type"));
        assertEquals(1, ignoredCase.size());

        ReferenceMap<String, Integer> identity = ReferenceMap.newIdentityMap();
        String a = new String("key");
        identity.put(a, 1);
        identity.put(new String("key"), 2);
        assertEquals(2, identity.size());
        assertEquals(1, identity.get(a));
    }

    @Test
    void arrayMapRefillsHolesAndReturnsOldValues() {
        ArrayMap<String, Integer> map = new ArrayMap<>(MapFunctions.IGNORED_CASE_KEY_EQUAL_FUNC);
        for (int i = 0; i < 6; i++) assertNull(map.put("k" + i, i));
        assertEquals(3, map.put("K3", 30));
        assertEquals(30, map.get("k3"));
        assertEquals(1, map.remove("k1"));
        assertEquals(4, map.remove("k4"));
        map.put("new", 9);
        assertEquals(5, map.size());
        List<String> keys = new ArrayList<>(map.keySet());
        // The first hole, left by k1, is filled by "new", and the hole left by k4 does not appear
        // in the keys.
        assertEquals(List.of("k0", "new", "k2", "k3", "k5"), keys);
        // A null value removes the key, so four entries remain.
        assertEquals(30, map.put("k3", null));
        assertFalse(map.containsKey("k3"));
        assertEquals(4, map.entrySet().size());
    }
}
