/*
 * Keeps a per-thread table of context objects addressed by small integer indexes, spread over four
 * growable arrays chosen by bits of the index. The static side finds the calling thread's map by
 * asking each registered ThreadContextProvider in turn whether it is active for that thread,
 * falling back to a thread-local map. The static helpers then read, write or clear that map, and
 * instance methods take no locks. Inheritable entries can be copied out with copyTransmitContexts
 * and swapped into another map with replaceTransmitContexts, which hands back the displaced values
 * so a second call restores them.
 */
package org.cyralio.lite.common.thread;

import java.io.Closeable;
import java.util.Arrays;
import java.util.function.Supplier;

import org.apache.commons.lang3.ArrayUtils;
import org.cyralio.lite.common.Destroyable;
import org.cyralio.lite.common.OnceReleasable;
import org.cyralio.lite.common.Releasable;
import org.cyralio.lite.common.data.IntKeyValue;

public class ThreadContextMap {

    /**
     * Shared result of copyTransmitContexts whenever no inheritable entry exists, so that case
     * allocates nothing.
     */
    private static final IntKeyValue[] EMPTY_TRANSMIT_CONTEXTS = new IntKeyValue[0];
    /**
     * Backing store for threads that no registered provider claims; withInitial creates a map on
     * the first access from each thread.
     */
    private static final ThreadLocal<ThreadContextMap> CONTEXT_TL;
    /**
     * Claims threads that FastThreadHolder recognizes and returns the map that holder keeps for
     * the thread instead of using CONTEXT_TL.
     */
    private static final ThreadContextProvider FAST_THREAD_CONTEXT_PROVIDER;
    /**
     * Fallback that accepts every thread and serves the map from CONTEXT_TL.
     */
    private static final ThreadContextProvider DEF_THREAD_CONTEXT_PROVIDER;
    /**
     * Copy-on-write list: readers take the array reference without locking, so a published array
     * must never be changed in place.
     */
    private static volatile ThreadContextProvider[] contextProviders;


    static {
        CONTEXT_TL = ThreadLocal.withInitial(ThreadContextMap::new);
        FAST_THREAD_CONTEXT_PROVIDER = new ThreadContextProvider() {
            public boolean isActive(Thread thread) {
                return FastThreadHolder.isFastThread(thread);
            }

            public ThreadContextMap get(Thread thread) {
                return FastThreadHolder.get(thread).getContextMap();
            }

            public ThreadContextMap current(Thread thread) {
                return FastThreadHolder.get(thread).getContextMap();
            }
        };
        DEF_THREAD_CONTEXT_PROVIDER = new ThreadContextProvider() {
            public boolean isActive(Thread thread) {
                return true;
            }

            public ThreadContextMap get(Thread thread) {
                return ThreadContextMap.CONTEXT_TL.get();
            }

            public ThreadContextMap current(Thread thread) {
                ThreadContextMap ctx = ThreadContextMap.CONTEXT_TL.get();
                if (ctx == null) {
                    ThreadContextMap.CONTEXT_TL.set(ctx = new ThreadContextMap());
                }

                return ctx;
            }
        };
        // Only the fast-thread provider is registered at start; the default provider is never
        // placed in this array and is used only when no entry is active.
        contextProviders = new ThreadContextProvider[]{FAST_THREAD_CONTEXT_PROVIDER};
    }

    /**
     * Appends after the existing providers, so earlier ones keep priority, and duplicates are not
     * filtered. Synchronization stops two concurrent additions from copying the same old array and
     * losing one entry. A new array is published rather than writing into the old one because
     * getContextProvider iterates its snapshot unlocked.
     */
    public static synchronized void addContextProvider(ThreadContextProvider contextProvider) {
        ThreadContextProvider[] providers = contextProviders;
        ThreadContextProvider[] newContextProviders = Arrays.copyOf(providers, providers.length + 1);
        newContextProviders[providers.length] = contextProvider;
        contextProviders = newContextProviders;
    }

    /**
     * Returns the first provider in registration order whose isActive accepts the thread,
     * otherwise the thread-local default.
     */
    private static ThreadContextProvider getContextProvider(Thread thread) {
        ThreadContextProvider[] providers = contextProviders;

        for (ThreadContextProvider contextProvider : providers) {
            if (contextProvider.isActive(thread)) {
                return contextProvider;
            }
        }

        return DEF_THREAD_CONTEXT_PROVIDER;
    }

    /**
     * Calls exactly one cleanup method, tested in the order Destroyable, Releasable,
     * OnceReleasable, Closeable, so an object that is both Destroyable and Closeable is only
     * destroyed. Any Throwable from cleanup is swallowed so that a failing context does not stop a
     * clearing loop from nulling the remaining slots.
     */
    private static void tryReleaseContext(Object context) {
        if (context == null) {
            return;
        }

        try {
            if (context instanceof Destroyable destroyable) {
                destroyable.destroy();
            } else if (context instanceof Releasable releasable) {
                releasable.release();
            } else if (context instanceof OnceReleasable onceReleasable) {
                onceReleasable.release();
            } else if (context instanceof Closeable closeable) {
                closeable.close();
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Resolves through the provider's current method; the clearing helpers use get instead and
     * check its result for null.
     */
    public static ThreadContextMap current() {
        Thread currentThread = Thread.currentThread();
        return getContextProvider(currentThread).current(currentThread);
    }

    public static ThreadContextMap get() {
        Thread currentThread = Thread.currentThread();
        return getContextProvider(currentThread).get(currentThread);
    }

    /**
     * Releases and empties every slot of the calling thread's map, leaving the arrays at their
     * grown size.
     */
    public static void clearAll() {
        ThreadContextMap ctx = get();
        if (ctx != null) {
            ctx.clear();
        }

    }

    /**
     * Like clearAll but touches only entries that are OnceRequestContext instances; everything
     * else stays in place.
     */
    public static void clearAllRequestContext() {
        ThreadContextMap ctx = get();
        if (ctx != null) {
            ctx.clearRequestContext();
        }

    }

    /**
     * Returns the stored value or defaultValue; nothing is stored when the slot is empty.
     */
    static <T> T getContext(int idx, T defaultValue) {
        return current().get(idx, defaultValue);
    }

    /**
     * Stores the supplier's result on first use, so later calls return that same object.
     */
    static <T> T getContext(int idx, Supplier<T> supplier) {
        return current().get(idx, supplier);
    }

    /**
     * A null context removes the entry; the previous value is returned, not released.
     */
    static <T> T setContext(int idx, T context) {
        return current().set(idx, context);
    }

    /**
     * Removes the entry without calling any release method on the returned object.
     */
    static <T> T clearContext(int idx) {
        ThreadContextMap ctx = get();
        return ctx == null ? null : ctx.remove(idx);
    }

    /**
     * One array per group selected by bits 3-4 of the index. Each starts as the shared empty array
     * and is replaced by a larger copy when a write needs a slot past its end, so none of these
     * fields is null after construction.
     */
    private Object[] contextGroup0;
    private Object[] contextGroup1;
    private Object[] contextGroup2;
    private Object[] contextGroup3;

    public ThreadContextMap() {
        this.contextGroup0 = ArrayUtils.EMPTY_OBJECT_ARRAY;
        this.contextGroup1 = ArrayUtils.EMPTY_OBJECT_ARRAY;
        this.contextGroup2 = ArrayUtils.EMPTY_OBJECT_ARRAY;
        this.contextGroup3 = ArrayUtils.EMPTY_OBJECT_ARRAY;
    }

    public void clear() {
        this.clearContextGroup(this.contextGroup0);
        this.clearContextGroup(this.contextGroup1);
        this.clearContextGroup(this.contextGroup2);
        this.clearContextGroup(this.contextGroup3);
    }

    /**
     * Releases each entry and then nulls its slot; the array itself is kept so its capacity is
     * reused.
     */
    private void clearContextGroup(Object[] contextGroup) {
        if (contextGroup != null) {
            int len = contextGroup.length;

            for (int i = 0; i < len; ++i) {
                tryReleaseContext(contextGroup[i]);
                contextGroup[i] = null;
            }
        }

    }

    public void clearRequestContext() {
        this.clearRequestContextGroup(this.contextGroup0);
        this.clearRequestContextGroup(this.contextGroup1);
        this.clearRequestContextGroup(this.contextGroup2);
        this.clearRequestContextGroup(this.contextGroup3);
    }

    private void clearRequestContextGroup(Object[] contextGroup) {
        if (contextGroup != null) {
            int len = contextGroup.length;

            for (int i = 0; i < len; ++i) {
                Object context = contextGroup[i];
                if (context instanceof OnceRequestContext) {
                    tryReleaseContext(context);
                    contextGroup[i] = null;
                }
            }
        }

    }

    /**
     * An index past the group's current length counts as empty, so reading never grows the array,
     * and a stored null also yields defaultValue.
     */
    public <T> T get(int idx, T defaultValue) {
        int groupIdx = getGroupIdx(idx);
        int mappingIdx = getMappingIdx(idx);
        Object[] contextGroup = this.getContextGroup(groupIdx);
        T result = (T) (contextGroup != null && mappingIdx < contextGroup.length ? contextGroup[mappingIdx] : null);
        return result == null ? defaultValue : result;
    }

    public <T> T get(int idx, Supplier<T> supplier) {
        int groupIdx = getGroupIdx(idx);
        int mappingIdx = getMappingIdx(idx);
        Object[] contextGroup = this.getContextGroup(groupIdx);
        Object result;
        // The slot already exists, so it is filled from the supplier only when empty.
        if (contextGroup != null && mappingIdx < contextGroup.length) {
            result = contextGroup[mappingIdx];
            if (result == null && supplier != null) {
                contextGroup[mappingIdx] = result = supplier.get();
            }
        } else {
            // With no supplier and no slot, returns null without growing the group.
            if (supplier == null) {
                return null;
            }

            // Grows the group to reach mappingIdx, e.g. mappingIdx 13 asks for capacity 14 and
            // gets 16, then stores the supplier's value; the group grows even if the supplier
            // returns null.
            this.setContextGroup(groupIdx, contextGroup = createNewContexts(contextGroup, mappingIdx + 1));
            contextGroup[mappingIdx] = result = supplier.get();
        }

        return (T) result;
    }

    public <T> T set(int idx, T context) {
        if (context == null) {
            return this.remove(idx);
        } else {
            int groupIdx = getGroupIdx(idx);
            int mappingIdx = getMappingIdx(idx);
            Object[] contextGroup = this.getContextGroup(groupIdx);
            // Grows only when needed; existing values keep their positions in the new array.
            if (mappingIdx >= contextGroup.length) {
                this.setContextGroup(groupIdx, contextGroup = createNewContexts(contextGroup, mappingIdx + 1));
            }

            T old = (T) contextGroup[mappingIdx];
            contextGroup[mappingIdx] = context;
            return old;
        }
    }

    public <T> T remove(int idx) {
        int groupIdx = getGroupIdx(idx);
        int mappingIdx = getMappingIdx(idx);
        Object[] contextGroup = this.getContextGroup(groupIdx);
        // A slot past the end was never written, so there is nothing to remove and the array is
        // not grown.
        if (mappingIdx >= contextGroup.length) {
            return null;
        } else {
            T old = (T) contextGroup[mappingIdx];
            contextGroup[mappingIdx] = null;
            return old;
        }
    }

    /**
     * Two passes: the count sizes the result exactly, then groups 0 to 3 are filled in order, each
     * call returning the next free position.
     */
    public IntKeyValue<Object>[] copyTransmitContexts() {
        int transmitContextCount = this.getTransmitContextCount();
        if (transmitContextCount == 0) {
            return EMPTY_TRANSMIT_CONTEXTS;
        } else {
            IntKeyValue<Object>[] result = new IntKeyValue[transmitContextCount];
            int resultIdx = 0;
            resultIdx = this.copyTransmitContexts(result, resultIdx, 0, this.contextGroup0);
            resultIdx = this.copyTransmitContexts(result, resultIdx, 1, this.contextGroup1);
            resultIdx = this.copyTransmitContexts(result, resultIdx, 2, this.contextGroup2);
            this.copyTransmitContexts(result, resultIdx, 3, this.contextGroup3);
            return result;
        }
    }

    /**
     * Each inheritable entry is stored as its copy() under the full index rebuilt by getIdx, so
     * the key can be passed straight to set on another map.
     */
    private int copyTransmitContexts(IntKeyValue<Object>[] result, int offset, int groupIdx, Object[] contextGroup) {
        int len = contextGroup.length;

        for (int i = 0; i < len; ++i) {
            Object c = contextGroup[i];
            if (c instanceof InheritableContext inheritableContext) {
                InheritableContext context = inheritableContext.copy();
                result[offset] = new IntKeyValue(getIdx(groupIdx, i), context);
                ++offset;
            }
        }

        return offset;
    }

    /**
     * Writes each pair's value into this map and puts the displaced value back into the same pair,
     * mutating the caller's array. A second call with that array restores the earlier state,
     * because a displaced null becomes a remove through set. Null pairs are skipped.
     */
    public void replaceTransmitContexts(IntKeyValue<Object>[] contexts) {
        if (contexts != null && contexts.length != 0) {
            int len = contexts.length;

            for (int i = 0; i < len; ++i) {
                IntKeyValue c = contexts[i];
                if (c != null) {
                    Object oldContext = this.set(c.getKey(), c.getValue());
                    c.setValue(oldContext);
                }
            }

        }
    }

    /**
     * Must test the same type as copyTransmitContexts, otherwise filling the result would overrun
     * it or leave trailing nulls.
     */
    private int getTransmitContextCount() {
        int transmitContextCount = 0;

        for (Object c : this.contextGroup0) {
            if (c instanceof InheritableContext) {
                ++transmitContextCount;
            }
        }

        for (Object c : this.contextGroup1) {
            if (c instanceof InheritableContext) {
                ++transmitContextCount;
            }
        }

        for (Object c : this.contextGroup2) {
            if (c instanceof InheritableContext) {
                ++transmitContextCount;
            }
        }

        for (Object c : this.contextGroup3) {
            if (c instanceof InheritableContext) {
                ++transmitContextCount;
            }
        }

        return transmitContextCount;
    }

    /**
     * Any groupIdx other than 0 to 2 maps to group 3; getGroupIdx only yields 0 to 3.
     */
    private Object[] getContextGroup(int groupIdx) {
        Object[] contextGroup;
        switch (groupIdx) {
            case 0:
                contextGroup = this.contextGroup0;
                break;
            case 1:
                contextGroup = this.contextGroup1;
                break;
            case 2:
                contextGroup = this.contextGroup2;
                break;
            default:
                contextGroup = this.contextGroup3;
        }

        return contextGroup;
    }

    private void setContextGroup(int groupIdx, Object[] contextGroup) {
        switch (groupIdx) {
            case 0:
                this.contextGroup0 = contextGroup;
                break;
            case 1:
                this.contextGroup1 = contextGroup;
                break;
            case 2:
                this.contextGroup2 = contextGroup;
                break;
            default:
                this.contextGroup3 = contextGroup;
        }

    }

    // Bits 3-4 of the index select the group; the remaining bits form the slot within that group.
    private static int getGroupIdx(int idx) {
        return idx >>> 3 & 3;
    }

    /**
     * Drops the two group bits and closes the gap: bits 0-2 stay and bits 5 upward shift down by
     * two. For idx 45 (binary 101101) the group is (45>>>3)&3 = 1 and the slot is (1<<3)+5 = 13.
     */
    private static int getMappingIdx(int idx) {
        return (idx >>> 5 << 3) + (idx & 7);
    }

    /**
     * Inverse of the two functions above: getIdx(1, 13) = 32 | 8 | 5 = 45.
     */
    private static int getIdx(int groupId, int mappingIdx) {
        return mappingIdx >> 3 << 5 | groupId << 3 | mappingIdx & 7;
    }

    /**
     * Rounds capacity up to a multiple of four, minimum four: 14 becomes 12 and then 16, 1 becomes
     * 0 and then 4, and zero or negative becomes 4. Old contents are copied to the same positions.
     */
    private static Object[] createNewContexts(Object[] array, int capacity) {
        int newCap = capacity < 1 ? 4 : capacity >>> 2 << 2;
        if (newCap < capacity) {
            newCap += 4;
        }

        newCap = Math.max(newCap, 4);
        Object[] newArray = new Object[newCap];
        if (array != null && array.length > 0) {
            System.arraycopy(array, 0, newArray, 0, array.length);
        }

        return newArray;
    }

}
