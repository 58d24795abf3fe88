package org.cyralio.lite.common.thread;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.cyralio.lite.common.Releasable;
import org.cyralio.lite.common.data.IntKeyValue;
import org.junit.jupiter.api.Test;

class ThreadContextTest {

    static class Auth implements InheritableContext {
        final String user;

        Auth(String user) {
            this.user = user;
        }

        @Override
        protected Auth clone() throws CloneNotSupportedException {
            return (Auth) super.clone();
        }
    }

    static class RequestScoped implements OnceRequestContext, Releasable {
        volatile boolean released;

        @Override
        public void release() {
            released = true;
        }
    }

    static final ThreadContext<Auth> AUTH = new ThreadContext<>();
    static final ThreadContext<StringBuilder> LOCAL = new ThreadContext<>(StringBuilder::new);
    static final ThreadContext<RequestScoped> REQUEST = new ThreadContext<>(RequestScoped::new);

    @Test
    void inheritableContextIsCarriedIntoFastThread() throws Exception {
        AUTH.set(new Auth("alice"));
        LOCAL.get().append("main");
        // Slot 45 sits in group 1, so its index must be rebuilt from the group and slot.
        ThreadContextMap.current().set(45, new Auth("carol"));
        IntKeyValue<Object>[] transmit = ThreadContextMap.current().copyTransmitContexts();
        assertEquals(2, transmit.length);

        AtomicReference<Auth> seen = new AtomicReference<>();
        AtomicReference<Auth> seen45 = new AtomicReference<>();
        AtomicReference<Object> localSeen = new AtomicReference<>("unset");
        AtomicReference<Auth> afterRestore = new AtomicReference<>();
        Thread t = FastThreadFactory.newPlatformFactory("ctx", Thread.NORM_PRIORITY, true).newThread(() -> {
            ThreadContextMap ctx = ThreadContextMap.current();
            ctx.replaceTransmitContexts(transmit);
            seen.set(AUTH.val());
            seen45.set(ctx.get(45, (Auth) null));
            localSeen.set(LOCAL.val());
            // Replacing again swaps the displaced (empty) values back.
            ctx.replaceTransmitContexts(transmit);
            afterRestore.set(AUTH.val());
        });
        t.start();
        t.join();

        assertEquals("alice", seen.get().user);
        assertEquals("carol", seen45.get().user);
        assertNotSame(AUTH.val(), seen.get());
        assertNull(localSeen.get());
        assertNull(afterRestore.get());
        ThreadContextMap.clearAll();
    }

    @Test
    void clearAllRequestContextReleasesOnlyRequestValues() {
        RequestScoped request = REQUEST.get();
        LOCAL.get().append("kept");
        AUTH.set(new Auth("bob"));

        ThreadContextMap.clearAllRequestContext();
        assertTrue(request.released);
        assertNull(REQUEST.val());
        // InheritableContext is a OnceRequestContext as well.
        assertNull(AUTH.val());
        assertEquals("kept", LOCAL.val().toString());
        assertNotSame(request, REQUEST.get());

        ThreadContextMap.clearAll();
        assertNull(LOCAL.val());
    }

    @Test
    void contextMapIndexesNeverCollide() {
        ThreadContextMap map = new ThreadContextMap();
        for (int i = 0; i < 200; i++) assertNull(map.set(i, i));
        for (int i = 0; i < 200; i++) assertEquals(i, map.<Integer>get(i, -1));
        assertEquals(45, map.<Integer>remove(45));
        assertEquals(-1, map.get(45, -1));
        assertEquals(-1, map.get(5000, -1));
        assertEquals(44, map.<Integer>set(44, null));
        assertEquals(-1, map.get(44, -1));
    }

    @Test
    void factoryThreadsOwnAndClearTheirContext() throws Exception {
        for (FastThreadFactory factory : new FastThreadFactory[]{
                FastThreadFactory.newPlatformFactory("pf", Thread.MIN_PRIORITY, true),
                FastThreadFactory.newVirtualFactory("vf")}) {
            AtomicBoolean fast = new AtomicBoolean();
            AtomicReference<RequestScoped> request = new AtomicReference<>();
            Thread t = factory.newThread(() -> {
                fast.set(FastThreadHolder.isFastThread());
                request.set(REQUEST.get());
            });
            boolean virtual = t.isVirtual();
            assertTrue(t.getName().startsWith(virtual ? "vf_" : "pf_"), t.getName());
            if (!virtual) {
                assertTrue(t.isDaemon());
                assertEquals(Thread.MIN_PRIORITY, t.getPriority());
            }
            t.start();
            t.join();
            assertTrue(fast.get());
            // The thread's own map is cleared when the task ends, releasing its values.
            assertTrue(request.get().released);
        }
        assertTrue(FastThreadFactory.newVirtualFactory("vf").newThread(null).isVirtual());
    }
}
