/*
 * Checks that AsyncUtil.execute runs the tasks of one key in the order they were submitted.
 * Submission interleaves 4 keys of 200 tasks each. Each key's list must end up exactly 0..199. In
 * every lane, value 10 throws, and the tasks after it must still run.
 */
package org.cyralio.lite.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class AsyncUtilTest {

    @Test
    void sameKeyTasksRunInSubmissionOrderEvenAfterAFailure() throws InterruptedException {
        int keys = 4;
        int perKey = 200;
        List<List<Integer>> seen = new ArrayList<>();
        for (int k = 0; k < keys; k++) {
            // The lists are written from task threads and read by the test thread, hence the
            // synchronized wrappers.
            seen.add(Collections.synchronizedList(new ArrayList<>()));
        }
        CountDownLatch done = new CountDownLatch(keys * perKey);
        for (int i = 0; i < perKey; i++) {
            for (int k = 0; k < keys; k++) {
                int key = k;
                int value = i;
                AsyncUtil.execute("task-" + key, () -> {
                    seen.get(key).add(value);
                    // The latch counts down before the throw, so the failing task still counts
                    // toward the 800 the test waits for.
                    done.countDown();
                    if (value == 10) {
                        throw new IllegalStateException("lane must go on");
                    }
                });
            }
        }
        // The 10-second bound makes a stalled lane fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        List<Integer> expected = IntStream.range(0, perKey).boxed().toList();
        for (List<Integer> values : seen) {
            assertEquals(expected, values);
        }
    }
}
