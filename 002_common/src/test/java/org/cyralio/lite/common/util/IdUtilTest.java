package org.cyralio.lite.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class IdUtilTest {

    @Test
    void idsAreUniqueOrderedAndCarryTheirTimestamp() throws Exception {
        long before = System.currentTimeMillis();
        String prev = IdUtil.next();
        for (int i = 0; i < 100_000; i++) {
            String id = IdUtil.next();
            assertTrue(id.compareTo(prev) > 0, id + " <= " + prev);
            prev = id;
        }
        long ts = IdUtil.getTimestamp(prev);
        assertTrue(ts >= before && ts <= System.currentTimeMillis());
        assertTrue(IdUtil.getMinId(ts).compareTo(prev) <= 0 && IdUtil.getMaxId(ts).compareTo(prev) >= 0);
        assertEquals(ts, IdUtil.getTimestamp(IdUtil.getId(ts, 123)));
        assertEquals(ts, IdUtil.getTimestamp(prev.toLowerCase()));

        Set<String> ids = ConcurrentHashMap.newKeySet();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            threads.add(Thread.ofPlatform().start(() -> {
                for (int i = 0; i < 20_000; i++) ids.add(IdUtil.next());
            }));
        }
        for (Thread t : threads) t.join();
        assertEquals(80_000, ids.size());
    }
}
