/*
 * Replaces the worker pool of embedded Tomcat NIO and NIO2 connectors with one whose threads come
 * from FastThreadFactory. The new pool keeps the endpoint's configured maximum threads, priority
 * and daemon flag. It begins with zero core threads, so customize returns at once. A background
 * thread then raises the core size to the endpoint's minimum spare threads and prestarts them.
 * Each worker runs through WrappingRunnable, which turns Tomcat's StopPooledThreadException into a
 * debug log instead of an uncaught error.
 */
package org.cyralio.lite.service.starter;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.coyote.AbstractProtocol;
import org.apache.coyote.ProtocolHandleUtil;
import org.apache.coyote.ProtocolHandler;
import org.apache.coyote.http11.Http11Nio2Protocol;
import org.apache.coyote.http11.Http11NioProtocol;
import org.apache.tomcat.util.net.AbstractEndpoint;
import org.apache.tomcat.util.net.EndpointUtil;
import org.apache.tomcat.util.threads.StopPooledThreadException;
import org.apache.tomcat.util.threads.TaskQueue;
import org.apache.tomcat.util.threads.ThreadPoolExecutor;
import org.jetbrains.annotations.NotNull;
import org.springframework.boot.web.embedded.tomcat.TomcatProtocolHandlerCustomizer;
import org.cyralio.lite.common.thread.FastThreadFactory;
import org.cyralio.lite.service.util.SafeLogUtil;

/**
 * 新建线程池，设置最小线程
 */
public class TomcatThreadInitializeHandler implements TomcatProtocolHandlerCustomizer<ProtocolHandler> {

    @Override
    public void customize(ProtocolHandler protocolHandler) {
        //处理器处理
        if (protocolHandler instanceof Http11Nio2Protocol || protocolHandler instanceof Http11NioProtocol) {
            SafeLogUtil.log.info("初始化Tomcat的FastThread线程池");
            AbstractEndpoint<?,?> endpoint = ProtocolHandleUtil.getEndpoint((AbstractProtocol<?>) protocolHandler);
            //内置线程池
            int min = endpoint.getMinSpareThreads();
            int max = endpoint.getMaxThreads() ;
            int threadPriority = endpoint.getThreadPriority();
            boolean daemon = endpoint.getDaemon();
            TaskQueue taskqueue = new TaskQueue();
            TomcatThreadFactory tf= new TomcatThreadFactory(daemon, threadPriority);
            // The core size starts at 0 and the idle keep-alive is 120 seconds.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(0, max, 120, TimeUnit.SECONDS, taskqueue, tf);
            // The queue asks its parent pool whether to start a thread before queueing a task.
            taskqueue.setParent(executor);
            // Core threads may also time out. For example, with 10 minimum spare threads, the 10
            // prestarted threads exit after 120 seconds idle, and later load recreates threads on
            // demand.
            executor.allowCoreThreadTimeOut(true);
            // Because an executor is already set, the endpoint does not build its default pool
            // when it starts.
            EndpointUtil.setExecutor(endpoint, executor);
            //启动所有核心线程(创建的线程)
            new Thread(()->{
                // This runs off the startup thread, so Tomcat can start meanwhile. Requests
                // arriving earlier make the pool create threads on demand, up to max.
                executor.setCorePoolSize(min);
                executor.prestartAllCoreThreads();
                SafeLogUtil.log.info("初始化Tomcat线程池的核心线程完成");
            }).start();
        }
    }

    private static class TomcatThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final boolean daemon;
        private final int threadPriority;

        public TomcatThreadFactory(boolean daemon, int priority) {
            // Worker threads join the thread group of the thread that ran customize.
            this.group = Thread.currentThread().getThreadGroup();
            this.daemon = daemon;
            this.threadPriority = priority;
        }
        public Thread newThread(@NotNull Runnable r) {
            String threadName= FastThreadFactory.nextThreadName("http");
            // The task is wrapped before the thread is built, so the catch in WrappingRunnable
            // covers the worker's whole run loop.
            Thread t = FastThreadFactory.newPlatformThread(group, new TomcatThreadInitializeHandler.WrappingRunnable(r), threadName);
            t.setDaemon(daemon);
            t.setPriority(threadPriority);
            // Workers use this class's loader rather than inheriting the loader of the thread that
            // asked for them.
            t.setContextClassLoader(TomcatThreadFactory.class.getClassLoader());
            return t;
        }
    }

    private record WrappingRunnable(Runnable wrappedRunnable) implements Runnable {
        @Override
        public void run() {
            // Only StopPooledThreadException is caught; any other exception still propagates and
            // ends the thread as usual.
            try {
                wrappedRunnable.run();
            } catch (StopPooledThreadException exc) {
                SafeLogUtil.log.debug("Thread exiting on purpose", exc);
            }
        }
    }

}
