/*
 * Runs an echo round trip over WebSocket inside one process. textGroup builds a session group that
 * accepts every connection, authenticates it by client id, and converts between NetStringMessage
 * and String. main builds a server group whose handler replies "echo to <client id>: <text>" and
 * starts it on 127.0.0.1. It then connects a client group, sends "hello", and prints the first
 * reply, or null after five seconds. The client is closed before the server is destroyed.
 */
package org.cyralio.lite.example.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cyralio.lite.sdk.net.NetSessionContext;
import org.cyralio.lite.sdk.net.connection.ws.WSConnectionClient;
import org.cyralio.lite.sdk.net.connection.ws.WSConnectionServer;
import org.cyralio.lite.sdk.net.message.NetStringMessage;
import org.cyralio.lite.sdk.net.session.NetSession;
import org.cyralio.lite.sdk.net.session.NetSessionGroup;
import org.cyralio.lite.sdk.net.session.NetSessionGroupBuilder;
import org.cyralio.lite.sdk.net.session.data.NetConnectRequest;
import org.cyralio.lite.sdk.net.session.data.NetSessionGroupKey;
import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;
import org.cyralio.lite.sdk.net.session.handler.NetSessionAuthenticator;
import org.cyralio.lite.sdk.net.session.handler.NetSessionMessageHandler;

/**
 * 网络SDK示例: 在127.0.0.1上启动WebSocket服务端(端口取自第一个参数, 默认随机), 客户端连接后发送一条文本, 服务端回显
 */
public class NetExample {

    /**
     * The record components are named getClientId and getNamespace so that their generated
     * accessors are the NetSessionInfo getters.
     */
    record Info(String getClientId, String getNamespace) implements NetSessionInfo {
    }

    /**
     * 文本消息的编解码; 认证时客户端标识取自连接参数 clientId
     */
    static NetSessionGroupBuilder textGroup(int key, String fixedClientId) {
        // The key tells the two groups apart: the server uses 1 and the client uses 2.
        return new NetSessionGroupBuilder(new NetSessionGroupKey(key))
                .workerSize(2)
                .addAuthenticator(new NetSessionAuthenticator() {
                    public boolean accept(NetConnectRequest request) {
                        return true;
                    }

                    public NetSessionInfo authenticate(NetConnectRequest request) {
                        // A fixed id wins over the connect parameter. With neither, authenticate
                        // returns null and no session info is made.
                        String clientId = fixedClientId != null ? fixedClientId : request.getParams().get("clientId");
                        return clientId == null ? null : new Info(clientId, "chat");
                    }
                })
                .addMessageDecoder((session, message) -> message instanceof NetStringMessage text ? text.content() : null)
                .addMessageEncoder((session, object) -> object instanceof String text ? new NetStringMessage(text) : null);
    }

    public static void main(String[] args) throws InterruptedException {
        NetSessionGroup serverGroup = textGroup(1, null)
                .addMessageHandler(new NetSessionMessageHandler<String>() {
                    public void handle(NetSession session, String message) {
                        session.send("echo to " + session.clientId() + ": " + message);
                    }
                })
                .build();
        NetSessionContext.addGroup(serverGroup);
        // The port is 0 when no argument is given, and server.port() then reports the port
        // actually bound.
        WSConnectionServer server = new WSConnectionServer(serverGroup, "127.0.0.1",
                args.length > 0 ? Integer.parseInt(args[0]) : 0, "/ws");
        server.start();
        System.out.println("server listening on ws://127.0.0.1:" + server.port() + "/ws");

        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        // On the client side the fixed id "server" names the remote end. The server reads
        // clientId=demo from the URL, so the reply reads "echo to demo: hello".
        NetSessionGroup clientGroup = textGroup(2, "server")
                .addMessageHandler(new NetSessionMessageHandler<String>() {
                    public void handle(NetSession session, String message) {
                        replies.add(message);
                    }
                })
                .build();
        WSConnectionClient client = new WSConnectionClient(clientGroup,
                "ws://127.0.0.1:" + server.port() + "/ws?clientId=demo");
        client.connect();
        client.session().send("hello");
        System.out.println("client received: " + replies.poll(5, TimeUnit.SECONDS));

        client.close();
        server.destroy();
    }
}
