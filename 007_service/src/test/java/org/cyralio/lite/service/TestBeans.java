/*
 * Builds one shared Spring context from the bean methods below and registers it with SpringUtil,
 * so that static lookups in the code under test resolve to these beans. start() is synchronized
 * and creates the context only on its first call; later calls reuse it. The Redis, Redisson and
 * RocketMQ beans point at local servers, so tests that touch them need those services running. Two
 * RecordingListener beans, tagged "user" and "order", collect the signals they are given into
 * queues that tests can read.
 */
package org.cyralio.lite.service;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.cyralio.lite.service.broadcast.ServerSignal;
import org.cyralio.lite.service.broadcast.StandardServerSignalListener;
import org.cyralio.lite.service.event.RedisBroadcastPublisher;
import org.cyralio.lite.service.event.RedisQueuePublisher;
import org.cyralio.lite.service.event.RocketMqEventPublisher;
import org.cyralio.lite.spring.SpringUtil;
import org.postgresql.Driver;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The beans a host application gives these utilities (Redis on 127.0.0.1:6379, Redisson, a
 * RocketMQTemplate for the name server on 127.0.0.1:9876, a PostgreSQL transaction manager), the
 * three publishers as 001's EventPublisherConfiguration declares them, and two signal listeners.
 * The context is built once and handed to SpringUtil, as the starter will do.
 */
@Configuration
public class TestBeans {

    /**
     * Shared by every caller of start() and only written inside it, under the class lock that
     * synchronized takes.
     */
    private static AnnotationConfigApplicationContext context;

    public static synchronized AnnotationConfigApplicationContext start() {
        if (context == null) {
            context = new AnnotationConfigApplicationContext(TestBeans.class);
        }
        // Runs on every call, not just the first, so each caller leaves SpringUtil holding this
        // context whatever was set before.
        SpringUtil.setApplicationContext(context);
        return context;
    }

    /**
     * Records the signals whose tag contains its own tag.
     */
    public static class RecordingListener extends StandardServerSignalListener {
        /**
         * Unbounded and thread-safe, and public so callers can wait on it with poll or take while
         * signals arrive on other threads.
         */
        public final BlockingQueue<ServerSignal> received = new LinkedBlockingQueue<>();

        /**
         * Package-private, so only this configuration creates listeners; the tag goes straight to
         * the superclass.
         */
        RecordingListener(String tag) {
            super(tag);
        }

        @Override
        public void onSignal(ServerSignal msg) {
            // add on this unbounded queue does not block the thread that delivers the signal.
            received.add(msg);
        }
    }

    @Bean
    public LettuceConnectionFactory redisConnectionFactory() {
        // As a bean, the factory is initialized and destroyed by the container's lifecycle.
        return new LettuceConnectionFactory(new RedisStandaloneConfiguration("127.0.0.1", 6379));
    }

    @Bean
    public StringRedisTemplate stringRedisTemplate(LettuceConnectionFactory factory) {
        return new StringRedisTemplate(factory);
    }

    /**
     * shutdown runs when the context closes, stopping Redisson's threads and connections.
     */
    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient() {
        Config config = new Config();
        config.useSingleServer().setAddress("redis://127.0.0.1:6379");
        return Redisson.create(config);
    }

    @Bean
    public RocketMQTemplate rocketMQTemplate() {
        DefaultMQProducer producer = new DefaultMQProducer("lite_test_producer");
        producer.setNamesrvAddr("127.0.0.1:9876");
        // Registered as a bean, the template has the container start the producer given here and
        // shut it down when the context closes.
        RocketMQTemplate template = new RocketMQTemplate();
        template.setProducer(producer);
        return template;
    }

    @Bean
    public TransactionTemplate transactionTemplate() {
        // SimpleDriverDataSource opens a new connection on each request and does not pool, so each
        // transaction run through this template gets a fresh connection.
        return new TransactionTemplate(new DataSourceTransactionManager(
                new SimpleDriverDataSource(new Driver(), "jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")));
    }

    @Bean
    public RedisBroadcastPublisher redisBroadcastPublisher() {
        return new RedisBroadcastPublisher();
    }

    @Bean
    public RedisQueuePublisher redisQueuePublisher() {
        return new RedisQueuePublisher();
    }

    @Bean
    public RocketMqEventPublisher rocketMqEventPublisher() {
        return new RocketMqEventPublisher();
    }

    /**
     * Both listener beans share one type, so injecting by type alone is ambiguous; look them up by
     * bean name, userListener or orderListener.
     */
    @Bean
    public RecordingListener userListener() {
        return new RecordingListener("user");
    }

    @Bean
    public RecordingListener orderListener() {
        return new RecordingListener("order");
    }
}
