/*
 * Integration tests against a running Redis, with RocketMQ as well for the last test, using the
 * beans that TestBeans.start() builds. They check: LockUtil's mutual exclusion with Redisson and
 * again after the application context is cleared; MultipartFileUtil's duplicate-upload mark; the
 * Redis CacheHelper's load-once reads and TTL; server signals with after-commit delivery; and the
 * three event publishers. Tests that clear the context restart TestBeans in finally so later tests
 * find Redis again. Keys, topics and file contents carry random UUIDs so runs do not collide with
 * leftovers in Redis.
 */
package org.cyralio.lite.service;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.MessageExt;
import org.cyralio.lite.common.data.result.ServiceError;
import org.cyralio.lite.service.broadcast.ServerSignal;
import org.cyralio.lite.service.broadcast.ServerSignalUtil;
import org.cyralio.lite.service.cache.AbsCacheHelper;
import org.cyralio.lite.service.cache.CacheHelper;
import org.cyralio.lite.service.data.event.BaseEvent;
import org.cyralio.lite.service.event.RedisBroadcastPublisher;
import org.cyralio.lite.service.event.RedisQueuePublisher;
import org.cyralio.lite.service.event.RocketMqEventPublisher;
import org.cyralio.lite.service.util.LockUtil;
import org.cyralio.lite.service.util.MultipartFileUtil;
import org.cyralio.lite.spring.SpringUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.DigestUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Jobs that need Redis (and RocketMQ for the last one): run scripts/services.sh first.
 */
class RedisJobsTest {

    /**
     * Runs the lock holder and the waiting caller on threads other than the test thread.
     */
    private static final ExecutorService THREADS = Executors.newCachedThreadPool();
    private static ApplicationContext context;
    private static StringRedisTemplate redis;

    /**
     * A plain bean with setters, so fastjson can rebuild it from the cache and event JSON.
     */
    public static class Item {
        private String id;
        private int qty;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }
    }

    private static Item item(String id, int qty) {
        Item item = new Item();
        item.setId(id);
        item.setQty(qty);
        return item;
    }

    @BeforeAll
    static void start() {
        context = TestBeans.start();
        redis = context.getBean(StringRedisTemplate.class);
    }

    /**
     * One caller holds the lock: a tryExecute from another thread is refused, an execute waits
     * until the holder is done.
     */
    private static void assertSecondCallerWaitsOrIsRefused(String key) throws Exception {
        // held signals that the holder is inside the lock; release lets the holder leave it.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CompletableFuture<Void> holder = CompletableFuture.runAsync(() -> LockUtil.execute(key, () -> {
            held.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }), THREADS);
        assertTrue(held.await(10, SECONDS));
        AtomicInteger runs = new AtomicInteger();
        // The other caller gives up after its wait and returns false without running the task.
        assertFalse(LockUtil.tryExecute(key, 50, runs::incrementAndGet));
        CompletableFuture<Void> waiter = CompletableFuture.runAsync(() -> LockUtil.execute(key, runs::incrementAndGet), THREADS);
        // The waiter is still blocked after 300 ms, so get times out, and neither task has run.
        assertThrows(TimeoutException.class, () -> waiter.get(300, MILLISECONDS));
        assertEquals(0, runs.get());
        // Once the holder finishes, the waiter gets the lock and runs (runs = 1). The final
        // tryExecute then finds the lock free (runs = 2).
        release.countDown();
        holder.get(10, SECONDS);
        waiter.get(10, SECONDS);
        assertTrue(LockUtil.tryExecute(key, runs::incrementAndGet));
        assertEquals(2, runs.get());
    }

    @Test
    void lockUtilUnderRedissonAndLocalLock() throws Exception {
        String key = "test:" + UUID.randomUUID();
        // With the context present a Redisson lock object is returned.
        assertNotNull(LockUtil.getRLock(key));
        assertSecondCallerWaitsOrIsRefused(key);
        // Both callers are done, so the Redis lock is no longer held.
        assertFalse(LockUtil.getRLock(key).isLocked());

        // With no context getRLock returns null, and the same assertions show exclusion still
        // holds through the local lock.
        SpringUtil.setApplicationContext(null);
        try {
            assertNull(LockUtil.getRLock(key));
            assertSecondCallerWaitsOrIsRefused(key);
        } finally {
            TestBeans.start();
        }
    }

    @Test
    void multipartFileUtilRefusesTheSameFileTwice() {
        // Random content gives a fresh MD5 each run, so no mark left in Redis by an earlier run
        // trips the duplicate check.
        byte[] content = ("report " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        MockMultipartFile file = new MockMultipartFile("file", "a.txt", "text/plain", content);
        String md5 = MultipartFileUtil.getMd5(file);
        assertEquals(DigestUtils.md5DigestAsHex(content), md5);
        // a failed upload gives its lock back, so the same file may be sent again
        assertThrows(IllegalStateException.class, () -> MultipartFileUtil.handle(file, f -> {
            throw new IllegalStateException("disk full");
        }));
        // A successful upload leaves its mark, so the next call with the same file throws
        // ServiceError.
        assertEquals("a.txt", MultipartFileUtil.handle(file, MultipartFile::getOriginalFilename));
        ServiceError error = assertThrows(ServiceError.class, () -> MultipartFileUtil.handle(file, f -> "again"));
        assertTrue(error.getMessage().startsWith("文件已经上传过"), error.getMessage());
        // removeLock deletes the UPLOAD:FILE:<md5> key that the mark is stored under.
        MultipartFileUtil.removeLock(md5);
        assertNull(redis.opsForValue().get("UPLOAD:FILE:" + md5));

        // without Redis there is nothing to check against: the upload goes through
        SpringUtil.setApplicationContext(null);
        try {
            assertEquals("a.txt", MultipartFileUtil.handle(file, MultipartFile::getOriginalFilename));
        } finally {
            TestBeans.start();
        }
    }

    @Test
    void cacheHelperLoadsOnceThenAnswersFromRedisAsTheCallersType() {
        // 60_000 is the default expiry in milliseconds.
        CacheHelper cache = AbsCacheHelper.ofRedis(redis, 60_000);
        String key = "test:item:" + UUID.randomUUID();
        AtomicInteger loads = new AtomicInteger();
        Function<String, Item> loader = id -> {
            loads.incrementAndGet();
            return item(id, 3);
        };
        // The first read misses and calls the loader with "7". The second read is answered from
        // Redis, so loads stays at 1.
        assertEquals(3, cache.get(key, "7", loader).getQty());
        Item cached = cache.get(key, "7", loader);
        assertEquals("7 3 1", cached.getId() + " " + cached.getQty() + " " + loads.get());
        // jittered TTL: the timeout plus at most a quarter of it
        long ttl = redis.getExpire(key, MILLISECONDS);
        // The bound is at most 75_000 (60_000 plus a quarter); the lower bound of 50_000 leaves
        // room for time spent in the test.
        assertTrue(ttl > 50_000 && ttl <= 75_000, "ttl " + ttl);

        // A null id and loader only read; the stored list comes back as Items because the JSON
        // carries the type name.
        cache.set(key, List.of(item("8", 4)));
        List<Item> list = cache.get(key, null, null);
        assertEquals(4, list.get(0).getQty());
        cache.set(key, 5L);
        // The Long is stored and read back as a Long.
        assertEquals(5L, (Long) cache.get(key, null, null));
        cache.remove(key);
        // After remove, a read with no loader returns null and the Redis key is gone.
        assertNull(cache.get(key, null, null));
        assertNull(redis.opsForValue().get(key));
    }

    @Test
    void serverSignalsReachMatchingListenersAndWaitForCommit() throws Exception {
        // Two listener beans registered by TestBeans under these names, each queueing the signals
        // it receives.
        TestBeans.RecordingListener user = context.getBean("userListener", TestBeans.RecordingListener.class);
        TestBeans.RecordingListener order = context.getBean("orderListener", TestBeans.RecordingListener.class);
        // "USER_UPDATE" reaches the user listener but not the order listener; the plain "user"
        // topic used below reaches the user listener too.
        assertTrue(ServerSignalUtil.broadcast("USER_UPDATE", "u1"));
        assertEquals("u1", user.received.poll(5, SECONDS).getSignal());
        assertNull(order.received.poll(200, MILLISECONDS));
        // An empty signal and a 251-character signal are both refused, and false is returned.
        assertFalse(ServerSignalUtil.broadcast("user", ""));
        assertFalse(ServerSignalUtil.broadcast("user", "x".repeat(251)));

        TransactionTemplate tx = context.getBean(TransactionTemplate.class);
        tx.executeWithoutResult(status -> {
            // Inside the transaction the call returns true, yet nothing arrives for 300 ms because
            // delivery waits for the commit.
            assertTrue(ServerSignalUtil.broadcastAfterCommit("user", "committed"));
            try {
                assertNull(user.received.poll(300, MILLISECONDS));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The signal arrives once the transaction has committed.
        ServerSignal committed = user.received.poll(5, SECONDS);
        assertEquals("committed", committed.getSignal());
        tx.executeWithoutResult(status -> {
            ServerSignalUtil.broadcastAfterCommit("user", "rolled back");
            // A rollback means the signal is never sent, so nothing arrives within 500 ms.
            status.setRollbackOnly();
        });
        assertNull(user.received.poll(500, MILLISECONDS));
    }

    @Test
    void redisPublishersPutTheEventOnTheChannelAndTheList() throws Exception {
        String topic = "test:event:" + UUID.randomUUID();
        BaseEvent<Item> event = new BaseEvent<>(topic, item("9", 2));
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // A separate connection holds the subscription, so it can be closed afterwards without
        // affecting the template.
        RedisConnection subscriber = redis.getRequiredConnectionFactory().getConnection();
        try {
            subscriber.subscribe((message, pattern) -> received.add(new String(message.getBody(), StandardCharsets.UTF_8)),
                    topic.getBytes(StandardCharsets.UTF_8));
            // Redis pub/sub keeps no messages, so the subscription has to exist before publishing.
            context.getBean(RedisBroadcastPublisher.class).publish(event);
            assertSameEvent(event, received.poll(5, SECONDS));
        } finally {
            subscriber.close();
        }

        context.getBean(RedisQueuePublisher.class).publish(event);
        // rightPop takes the oldest element of a list filled by LPUSH, and after this one the list
        // is empty.
        assertSameEvent(event, redis.opsForList().rightPop(topic));
        assertEquals(0, redis.opsForList().size(topic));
    }

    @Test
    void rocketMqPublisherSendsToTheTopicAndTag() throws Exception {
        String topic = "lite_test_event";
        // With the tag set, the publisher sends to "lite_test_event:created".
        BaseEvent<Item> event = new BaseEvent<>(topic, "created", item("10", 1));
        context.getBean(RocketMqEventPublisher.class).publish(event);

        BlockingQueue<MessageExt> received = new LinkedBlockingQueue<>();
        // A new group name each run, with CONSUME_FROM_FIRST_OFFSET, lets the consumer read the
        // message that was sent before it started.
        DefaultMQPushConsumer consumer = new DefaultMQPushConsumer("lite_test_" + System.nanoTime());
        consumer.setNamesrvAddr("127.0.0.1:9876");
        consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.subscribe(topic, "created");
        consumer.registerMessageListener((MessageListenerConcurrently) (messages, ctx) -> {
            received.addAll(messages);
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        consumer.start();
        try {
            MessageExt message;
            // The topic is shared between runs, so messages are skipped until the key equals this
            // event's id; waiting 60 s with nothing arriving fails the test.
            do {
                message = received.poll(60, SECONDS);
                assertNotNull(message);
            } while (!event.getEventId().equals(message.getKeys()));
            assertEquals("created", message.getTags());
            assertSameEvent(event, new String(message.getBody(), StandardCharsets.UTF_8));
        } finally {
            consumer.shutdown();
        }
    }

    private static void assertSameEvent(BaseEvent<Item> sent, String json) {
        assertNotNull(json);
        // The TypeReference makes fastjson build data as an Item rather than a generic JSON
        // object, which the next line checks.
        BaseEvent<Item> back = JSON.parseObject(json, new TypeReference<BaseEvent<Item>>() {
        });
        assertInstanceOf(Item.class, back.getData());
        assertEquals(sent.getEventId() + " " + sent.getTopic() + " " + sent.getData().getId(),
                back.getEventId() + " " + back.getTopic() + " " + back.getData().getId());
    }
}
