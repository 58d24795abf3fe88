/*
 * Carries signals between servers over a Redis pub/sub channel. broadcast publishes a signal as
 * JSON, and the subscription opened at startup parses each incoming message back into a
 * ServerSignal and passes it to handleSignal, which skips copies that came from this server.
 */
package org.cyralio.lite.service.broadcast;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 基于redis广播信号
 */
public class RedisServerSignalBroadcast extends AbstractServerSignalBroadcast {
    @Autowired
    private StringRedisTemplate redisTemplate;

    @PostConstruct
    protected void init() {
        // Without a template nothing is subscribed, and broadcast below also does nothing, so
        // signals stay on this server.
        if (redisTemplate != null) {
            RedisConnection redisConnection = redisTemplate.getRequiredConnectionFactory().getConnection();
            // The channel name is read here once, so changing broadcastChannel afterwards does not
            // move the subscription.
            redisConnection.subscribe((message, pattern) -> {
                // redis订阅者-处理Message消息
                ServerSignal msg = JSON.parseObject(message.getBody(), ServerSignal.class);
                //处理广播的信号
                handleSignal(msg);
            }, broadcastChannel.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void broadcast(ServerSignal msg) {
        if (redisTemplate != null) {
            //走一次redis转发，订阅者会收到广播的信号
            redisTemplate.convertAndSend(broadcastChannel, JSON.toJSONString(msg));
        }
    }

}
