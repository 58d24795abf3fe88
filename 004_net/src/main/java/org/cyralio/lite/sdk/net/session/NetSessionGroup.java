/*
 * Registry of one group's live sessions, indexed by session id and grouped per client id. It also
 * holds the handlers, pipelines and codecs that NetSessionGroupService reads. Adding or removing a
 * session runs as a command on a worker chosen from the client id, so one client's changes go
 * through the same worker. Each command first gets or creates the client's NetSessions, applies
 * the change, and drops the client entry if it is left empty. Writes to both maps are retried
 * until they succeed, yielding and later parking between attempts.
 */
package org.cyralio.lite.sdk.net.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiFunction;

import org.cyralio.lite.common.util.NumUtil;
import org.cyralio.lite.common.util.StrUtil;
import org.cyralio.lite.common.util.collection.DynamicArray;
import org.cyralio.lite.sdk.net.message.NetMessage;
import org.cyralio.lite.sdk.net.message.NetMessageDecoder;
import org.cyralio.lite.sdk.net.message.NetMessageEncoder;
import org.cyralio.lite.sdk.net.session.data.NetSessionGroupKey;
import org.cyralio.lite.sdk.net.session.handler.NetSessionAuthenticator;
import org.cyralio.lite.sdk.net.session.handler.NetSessionErrorHandler;
import org.cyralio.lite.sdk.net.session.handler.NetSessionMessageHandlerWrapper;
import org.cyralio.lite.sdk.net.session.handler.NetSessionService;
import org.cyralio.lite.util.concurrent.TaskWorker;
import org.cyralio.lite.util.filter.HandleRespFilterPipeline;

/**
 * 网络会话容器
 */
public class NetSessionGroup {

    /**
     * 1024 * 10 = 10240 initial capacity, used for both concurrent maps.
     */
    private static final int INITIALIZE_CAPACITY = 1024 * 10;
    /**
     * Used with compute: an existing NetSessions is kept, and a new one is created only when the
     * client has none. Because it never returns null, compute always leaves an entry.
     */
    private static final BiFunction<String, NetSessions, NetSessions> SESSIONS_COMPUTE = (clientId, sessions) -> sessions == null ? new NetSessions(clientId) : sessions;

    private final TaskWorker[] workers;
    private final int workerMask;
    private final NetSessionGroupKey groupKey;
    // 会话
    private final Map<String, NetSession> sessionMap;
    // 会话组
    private final Map<String, NetSessions> sessionClientGroup;
    protected final DynamicArray<NetSessionAuthenticator> authenticators;
    protected final NetSessionService sessionService;
    protected final NetSessionErrorHandler errorHandler;
    protected final DynamicArray<NetSessionMessageHandlerWrapper> messageHandlers;
    protected final HandleRespFilterPipeline<NetMessage, Object> encodePipeline;
    protected final HandleRespFilterPipeline<Object, NetMessage> decodePipeline;
    protected final DynamicArray<NetMessageEncoder> messageEncoders;
    protected final DynamicArray<NetMessageDecoder> messageDecoders;
    protected final NetSessionGroupService groupService;

    public NetSessionGroup(NetSessionGroupBuilder builder) {
        groupKey = builder.groupKey;
        // The worker count goes through ceilPower2 because the selection below uses hash & (length
        // - 1), not a modulo.
        workers = TaskWorker.createWorkers(NumUtil.plus.ceilPower2(builder.workerSize));
        // With 16 workers the mask is 15. A client hash of 37 picks worker 37 & 15 = 5.
        workerMask = workers.length - 1;
        authenticators = new DynamicArray<>(builder.authenticators);
        // A missing service or error handler becomes EMPTY_INSTANCE, so later calls on them need
        // no null checks.
        sessionService = builder.sessionService == null ? NetSessionService.EMPTY_INSTANCE : builder.sessionService;
        errorHandler = builder.errorHandler == null ? NetSessionErrorHandler.EMPTY_INSTANCE : builder.errorHandler;
        messageHandlers = new DynamicArray<>(builder.messageHandlers);
        encodePipeline = builder.encodePipelineBuilder.build();
        decodePipeline = builder.decodePipelineBuilder.build();
        messageDecoders = new DynamicArray<>(builder.messageDecoders);
        messageEncoders = new DynamicArray<>(builder.messageEncoders);
        sessionMap = new ConcurrentHashMap<>(INITIALIZE_CAPACITY);
        sessionClientGroup = new ConcurrentHashMap<>(INITIALIZE_CAPACITY);
        // Built last because the service constructor reads messageEncoders and messageDecoders
        // from this group, and those must already be assigned.
        groupService = new NetSessionGroupService(this);
    }

    public NetSessionGroupKey groupKey() {
        return groupKey;
    }

    public void addAuthenticator(NetSessionAuthenticator authenticator) {
        // Null authenticators are ignored here.
        if (authenticator != null) {
            authenticators.add(authenticator);
        }
    }

    public NetSession getSession(String sessionId) {
        return sessionMap.get(sessionId);
    }

    public DynamicArray<NetSession> getSessions(String clientId) {
        NetSessions sessions = sessionClientGroup.get(clientId);
        // An unknown client yields the shared empty array, not null.
        return sessions == null ? DynamicArray.emptyArray() : sessions.unmodifiableArray();
    }

    protected void addSession(NetSession session) {
        // Registration is asynchronous. getSession does not find the session until the worker has
        // run this command.
        var handler = new AddSessionCommand(this, session);
        worker(session).execute(handler);
    }

    protected void removeSession(NetSession session) {
        var handler = new RemoveSessionCommand(this, session);
        worker(session).execute(handler);
    }

    /**
     * Any throwable from compute is swallowed and the call retried after yieldTime, so this
     * returns only once compute succeeds.
     */
    private NetSessions getSessions0(String clientId) {
        int i = 0;
        while (true) {
            try {
                return sessionClientGroup.compute(clientId, SESSIONS_COMPUTE);
            } catch (Throwable ignored) {}
            yieldTime(i++);
        }
    }

    private void removeSessions0(NetSessions sessions) {
        int i = 0;
        while (true) {
            try {
                // The two-argument remove drops the entry only while the client id still maps to
                // this same NetSessions instance.
                sessionClientGroup.remove(sessions.getClientId(), sessions);
                return;
            } catch (Throwable ignored) {}
            yieldTime(i++);
        }
    }

    private void addSession0(NetSession session) {
        int i = 0;
        while (true) {
            try {
                // put replaces any session already stored under the same id.
                sessionMap.put(session.sessionId(), session);
                return;
            } catch (Throwable ignored) {}
            yieldTime(i++);
        }
    }

    private boolean removeSession0(NetSession session) {
        int i = 0;
        while (true) {
            try {
                // True only if this exact session was still mapped under its id. Callers use this
                // to fire onSessionDisconnected once per session.
                return sessionMap.remove(session.sessionId(), session);
            } catch (Throwable ignored) {}
            yieldTime(i++);
        }
    }

    // 重试等待：前100次让出CPU，之后每次休眠1毫秒
    private static void yieldTime(int count) {
        if (count < 100) {
            Thread.yield();
        } else {
            LockSupport.parkNanos(1000_000L);
        }
    }

    public NetSessionGroupService groupService() {
        return groupService;
    }

    protected TaskWorker worker(NetSession session) {
        return worker(session.clientId());
    }

    // 同一客户端的会话固定分配到同一工作线程
    protected TaskWorker worker(String clientId) {
        // A null client id always uses worker 0. A negative hash still gives a valid index because
        // the mask clears the sign bits: -1 & 15 = 15.
        return workers[clientId == null ? 0 : clientId.hashCode() & workerMask];
    }

    /**
     * Base of the add and remove commands queued on a client's worker. run wraps handle with the
     * lookup and cleanup of the client's NetSessions.
     */
    protected static abstract class HandleCommand implements Runnable {

        protected final NetSessionGroup sessionGroup;
        protected final NetSession session;

        protected HandleCommand(NetSessionGroup sessionGroup, NetSession session) {
            this.sessionGroup = sessionGroup;
            this.session = session;
        }

        public String clientId() {
            return session.clientId();
        }

        @Override
        public final void run() {
            // Fetched or created before the change, so handle always has a container to work on.
            var sessions = sessionGroup.getSessions0(clientId());
            try {
                handle(sessionGroup, sessions, session);
            } finally {
                // Runs in finally, so a client left with no sessions loses its map entry even if
                // handle throws. For example, removing a client's last session drops the client
                // entry.
                if (sessions.isEmpty()) {
                    sessionGroup.removeSessions0(sessions);
                }
            }
        }

        protected abstract void handle(NetSessionGroup sessionGroup, NetSessions sessions, NetSession session);

    }

    protected static class AddSessionCommand extends HandleCommand {

        protected AddSessionCommand(NetSessionGroup sessionGroup, NetSession session) {
            super(sessionGroup, session);
        }

        @Override
        protected void handle(NetSessionGroup sessionGroup, NetSessions sessions, NetSession session) {
            // Only one session per client and namespace is kept.
            var oldSession = sessions.getSession(session.namespace());
            // When the existing id compares zero or greater against the new id under
            // StrUtil.leftCompare, the new session is closed and nothing is registered.
            if (oldSession != null && StrUtil.leftCompare(oldSession.sessionId(), session.sessionId()) >= 0) {
                session.close();
                return;
            }
            // The new session is added to the client container, then to the id map. The connected
            // event's flag tells whether no session existed for this namespace.
            sessions.addSession(session);
            sessionGroup.addSession0(session);
            sessionGroup.sessionService.onSessionConnected(session, oldSession == null);
            if (oldSession != null) {
                // The old session is closed by try-with-resources even if the disconnect callback
                // throws. The callback, with true, fires only when this call removed it from the
                // id map.
                boolean removed = sessionGroup.removeSession0(oldSession);
                try (var resource = oldSession){
                    if (removed) {
                        sessionGroup.sessionService.onSessionDisconnected(oldSession, true);
                    }
                }
            }
        }
        
    }

    protected static class RemoveSessionCommand extends HandleCommand {

        protected RemoveSessionCommand(NetSessionGroup sessionGroup, NetSession session) {
            super(sessionGroup, session);
        }

        @Override
        protected void handle(NetSessionGroup sessionGroup, NetSessions sessions, NetSession session) {
            // If a replaced session is removed again later, removeSession0 returns false, so it
            // gets no second disconnect event. It is still closed by the try-with-resources.
            sessions.remove(session);
            boolean removed = sessionGroup.removeSession0(session);
            try (var resource = session) {
                if (removed) {
                    sessionGroup.sessionService.onSessionDisconnected(session, false);
                }
            }
        }

    }
}
