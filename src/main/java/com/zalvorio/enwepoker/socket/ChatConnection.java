/*
 * Keeps one process-wide TCP connection to the chat server over Apache MINA and tracks requests
 * that are waiting for a reply. connect() starts a thread that builds the connector with the
 * length-prefix codec and a heartbeat filter, opens the session and sends a login message.
 * reconnect() reuses that connector, or falls back to connect() when there is none. sendTracked()
 * queues a PendingRequest before writing; removePending() reports it as succeeded, and
 * SendTimeoutThread reports it as failed after 20 seconds, both through callbackHandler to the
 * request's listener. The connecting and reconnecting flags stop a second attempt from starting
 * while one is running.
 */
package com.zalvorio.enwepoker.socket;

import android.os.Handler;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.g.ImMessageListener;
import com.zalvorio.enwepoker.model.PendingRequest;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 聊天服务器连接
 */
public class ChatConnection {
    /**
     * Single shared instance; the constructor is private, so getInstance() is the way to reach it.
     */
    private static ChatConnection INSTANCE = new ChatConnection();

    /**
     * 未完成的请求集合
     */
    private ArrayList<PendingRequest> pendingMessages;

    /**
     * Created by ConnectThread and reused by reconnect(); null before the first connect and after
     * close().
     */
    private IoConnector connector;
    /**
     * Current session; isConnected() treats null as disconnected.
     */
    private IoSession session;

    private SendTimeoutThread sendTimeoutThread;
    /**
     * 是否正在连接
     */
    private boolean connecting = false;
    /**
     * Counts reconnect attempts for logging; reset to 0 once a login message is written.
     */
    private int reconnectCount = 0;

    private SocketHandler handler;

    private ConnectFuture connectFuture;

    private ImMessageListener listener;

    /**
     * running ends the timeout loop; stopped also makes a thread that was woken from its wait
     * leave before it sleeps.
     */
    private boolean running = true, stopped = false;

    /**
     * Runs request callbacks on the looper of the thread that created this Handler: code 0 calls
     * onSendSuccess, code 1 calls onSendFail, and other codes or requests without a listener are
     * ignored.
     */
    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PendingRequest pr = (PendingRequest)msg.obj;
            switch (msg.what) {
                case 0:
                    if (pr.getListener() != null) {
                        pr.getListener().onSendSuccess(pr);
                    }
                    break;
                case 1:
                    if (pr.getListener() != null) {
                        pr.getListener().onSendFail(pr);
                    }
                    break;
            }
        }
    };


    /**
     * The listener is handed to the SocketHandler built in ConnectThread, so it must be set before
     * connect(); a later call does not reach an already built handler.
     */
    public void setListener(ImMessageListener listener) {
        this.listener = listener;
    }

    private ChatConnection() {
        pendingMessages = new ArrayList<PendingRequest>();
    }

    /**
     * Parses the heartbeat body only to log its result; a body that fails to parse sets
     * TApplication.initialized, which SocketHandler checks before reconnecting after a close.
     */
    private void handleHeartbeatResponse(ImProtoCommon.IMMessage pbMessage){
        try {
            ImProtoCommon.HeartbeatResponse pbHeartbeatResponse = ImProtoCommon.HeartbeatResponse.parseFrom(pbMessage.getMessageBody());
            LogUtils.log("qf","socket heart msg"+ pbHeartbeatResponse.getResult().getNumber());
        } catch (InvalidProtocolBufferException pdote) {
            LogUtils.log("socket ","heart response parse error");
            TApplication.initialized = true;
        }
    }

    public static ChatConnection getInstance() {
        return INSTANCE;
    }

    /**
     * 连接
     */
    public void connect() {
        // Returns at once when a session is up or a ConnectThread is running; the flag is cleared
        // by sendLogin() or by that thread's failure path.
        if (isConnected()) {
            return;
        }
        if (connecting) {
            return;
        }
        connecting = true;
        ConnectThread thread = new ConnectThread();
        thread.start();
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * 停止超时轮询
     */
    public void stopTimeoutThread() {
        running = false;
        stopped = true;
        // Wakes a timeout thread waiting on an empty list so it sees stopped and exits; a sleeping
        // thread exits after its sleep because running is false.
        synchronized (pendingMessages) {
            pendingMessages.notify();
        }
    }

    /**
     * 移除完成的请求，因为在接收到请求后，会回调请求的执行结果
     * @param requestId 请求的唯一标志
     */
    public void removePending(String requestId) {
        synchronized (pendingMessages) {
            // Only the first request with a matching key is removed and reported as success; a key
            // with no match, such as a request the timeout thread already failed, changes nothing.
            for (int i=0; i<pendingMessages.size(); i++) {
                PendingRequest pr = pendingMessages.get(i);
                if (pr.getRequestKey().equals(requestId)) {
                    // 后台直接成功返回结果
                    HandlerUtils.sendMessage(callbackHandler, 0, pr);
                    pendingMessages.remove(i);
                    break;
                }
            }
        }
    }

    public void close() {
        if (session != null) {
            // The session is closed and dropped before the connector is disposed, so isConnected()
            // turns false right away.
            session.closeNow();
            session = null;
        }
        if (connector != null) {
            connector.getFilterChain().clear();
            connector.dispose();
            connector = null;
        }
        if (pendingMessages != null) {
            // Requests still pending are dropped here without a success or failure callback.
            pendingMessages.clear();
        }
        stopTimeoutThread();
        LogUtils.log("qf", "****** socket close ********");
    }

    /**
     * 登录 tcp 通道
     */
    private void sendLogin() {
        // Login is written only when the session is up; either way both flags are cleared so later
        // connect or reconnect calls are accepted again.
        if(isConnected()){
            ImProtoCommon.MessageHead.Builder head = ImProtoCommon.MessageHead.newBuilder();
            // The head carries the user id as cid and names the body type; the body is the
            // serialized UserLoginReq.
            head.setCid(TApplication.getUserInfo().getUid());
            head.setMessageBodyName("UserLoginReq");
            ImProtoCommon.UserLoginReq.Builder userLoginReq = ImProtoCommon.UserLoginReq.newBuilder();
            userLoginReq.setSig(TApplication.getGameInfo().getAddress());
            ImProtoCommon.IMMessage.Builder imMessage = ImProtoCommon.IMMessage.newBuilder();
            imMessage.setMessageHead(head);
            imMessage.setMessageBody(userLoginReq.build().toByteString());
            session.write(imMessage.build());
            reconnectCount = 0;
        }
        reconnecting = false;
        connecting = false;
    }

    /**
     * 开启超时线程
     */
    public void startTimeoutThread() {
        running = true;
        stopped = false;
        // Each call starts a new thread that shares the running and stopped flags.
        sendTimeoutThread = new SendTimeoutThread();
        sendTimeoutThread.start();
    }


    private class SendTimeoutThread extends Thread {
        /**
         * A request fails once it is at least 20000 ms old; with the 10 s pause between scans, a
         * request stamped at t=0 is failed at some scan between t=20 s and about t=30 s.
         */
        private final int timeoutMillis = 20 * 1000;

        @Override
        public void run() {
            while (running) {
                synchronized (pendingMessages) {
                    // The scan holds the list's monitor, so sendTracked and removePending wait
                    // until it ends; removal goes through the iterator because the list changes
                    // during iteration.
                    Iterator<PendingRequest> iterator = pendingMessages.iterator();
                    while (iterator.hasNext()) {
                        PendingRequest pr = iterator.next();
                        long timestamp = pr.getTimestamp();
                        if (System.currentTimeMillis() - timestamp >= timeoutMillis) {
                            HandlerUtils.sendMessage(callbackHandler, 1, pr);
                            iterator.remove();
                        }
                    }
                    // With nothing to watch, the thread waits instead of polling; sendTracked and
                    // stopTimeoutThread notify the list to wake it.
                    if (pendingMessages.size() == 0) {
                        try {
                            LogUtils.log("socket wait thread","线程在等待");
                            pendingMessages.wait();
                            LogUtils.log("socket wait thread","线程被唤醒");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            LogUtils.log("socket timeout thread","线程等待被打断");
                        }
                    }
                }
                if(stopped) {
                    break;
                }
                try {
                    // Sleeps outside the lock so sends and replies are not blocked between scans.
                    Thread.sleep(10000);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 发送消息
     * @param pbMessage 请求对象
     * @param request 添加请求时间戳
     */
    public void sendTracked(ImProtoCommon.IMMessage pbMessage, PendingRequest request) {
        LogUtils.log("qf","start send msg -> isConnect:"+isConnected()+",isConnecting:"+connecting);
        //如果socket已经断开，则重连，否则发请求
        if (!isConnected()) {
            // A request sent while disconnected is not queued: it is reported failed at once and a
            // reconnect is started.
            LogUtils.log("qf", "socket连接已断开");
            HandlerUtils.sendMessage(callbackHandler, 1, request);
            reconnect();
        } else {
            synchronized (pendingMessages) {
                // Added before the write so a reply arriving right after it can be matched; the
                // notify wakes a timeout thread waiting on an empty list.
                pendingMessages.add(request);
                pendingMessages.notify();
            }
            session.write(pbMessage);
        }
    }

    /**
     * 发送消息
     * @param pbMessage IMMessage
     */
    public void send(ImProtoCommon.IMMessage pbMessage) {
        // Untracked send: no PendingRequest and no callback; while disconnected the message is
        // discarded and a reconnect is started.
        if (!isConnected()) {
            LogUtils.log("qf", "socket连接已断开");
            reconnect();
        } else {
            if (isConnected()) {
                session.write(pbMessage);
            }
        }
    }
    /**
     * Set by reconnect() and cleared by sendLogin(), by a failed reconnect or at the end of
     * ConnectThread; SocketHandler reads it before reconnecting on close.
     */
    public boolean reconnecting = false;

    public boolean isReconnecting() {
        return reconnecting;
    }

    /**
     * 重连
     */
    public synchronized void reconnect() {
        // The lock plus these checks allow one reconnect attempt at a time; connect() does not
        // take this lock and relies on its own connecting flag.
        if (isConnected() || reconnecting || connecting) {
            return;
        }
        reconnecting = true;
        reconnectCount++;
        // The blocking connect runs on a new thread so callers, including the sessionClosed
        // callback, are not held up.
        new Thread(){
            public void run() {
                LogUtils.log("qf", "********* socket reconnect ******* reconnect_count : "+reconnectCount+",chat_exit_normal:"+TApplication.initialized);
                // An existing connector keeps its codec, heartbeat filter and handler, so only a
                // new connect to the same host and port is needed; after close() the connector is
                // null and connect() rebuilds everything.
                if(connector!=null){
                    try {
                        // getSession() throws if the connect failed, which lands in the catch and
                        // clears reconnecting.
                        connectFuture = connector.connect(new InetSocketAddress(TApplication.getGameInfo().getName(), TApplication.getGameInfo().getCount()));
                        connectFuture.awaitUninterruptibly();
                        session = connectFuture.getSession();
                        LogUtils.log("qf","chat reconnect server connect:"+session.isConnected());
                        if(session.isConnected()){
                            sendLogin();
                        }else{
                            reconnecting = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reconnecting = false;
                    }
                }else{
                    connect();
                }

            };
        }.start();
    }

    public boolean isConnected() {
        return session == null ? false : session.isConnected();
    }

    /**
     * Called by the KeepAliveFilter when no heartbeat reply arrives within the request timeout;
     * closing the session at once fires SocketHandler.sessionClosed, which may start a reconnect.
     */
    private class HeartbeatTimeoutHandler implements KeepAliveRequestTimeoutHandler {
        public void keepAliveRequestTimedOut(KeepAliveFilter filter,
                                             IoSession session) {
            LogUtils.log("qf","******** heart check exception ********");
            session.close(true);
        }
    }

    private  class HeartbeatMessageFactory implements KeepAliveMessageFactory {
        @Override
        public boolean isRequest(IoSession session, Object message) {
            // Heartbeat requests sent by the server are not recognized, so getResponse is never
            // asked for a reply.
            return false;
        }

        @Override
        public boolean isResponse(IoSession session, Object message) {
            // Messages matched here count as heartbeat replies for the KeepAliveFilter and are not
            // passed on to SocketHandler.
            if(message instanceof ImProtoCommon.IMMessage){
                ImProtoCommon.IMMessage pbMessage = (ImProtoCommon.IMMessage)message;
                if(pbMessage.getMessageHead().getMessageBodyName().equals("HeartbeatResponse")){
                    handleHeartbeatResponse(pbMessage);
                    return true;
                }
            }
            return false;
        }

        @Override
        public Object getRequest(IoSession session) {
            // Built fresh for each idle period, stamped with the current time and the user id.
            ImProtoCommon.MessageHead.Builder head = ImProtoCommon.MessageHead.newBuilder();
            head.setMessageBodyName("HeartbeatRequest");
            head.setCid(TApplication.getUserInfo().getUid());

            ImProtoCommon.HeartbeatRequest.Builder heartbeat = ImProtoCommon.HeartbeatRequest.newBuilder();
            heartbeat.setTime(System.currentTimeMillis());
            ImProtoCommon.IMMessage.Builder pbMessage = ImProtoCommon.IMMessage.newBuilder();
            pbMessage.setMessageHead(head);
            pbMessage.setMessageBody(heartbeat.build().toByteString());
            return pbMessage.build();
        }

        @Override
        public Object getResponse(IoSession session, Object request) {
            return null;
        }
    }

    private class ConnectThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                LogUtils.log("qf","socket start connect ip:"+TApplication.getGameInfo().getName()+",port:"+TApplication.getGameInfo().getCount());
                // Each connect builds a new connector; the codec is added before the heartbeat
                // filter, so that filter sees decoded IMMessage objects rather than raw bytes.
                connector = new NioSocketConnector();
                connector.setDefaultRemoteAddress(new InetSocketAddress(TApplication.getGameInfo().getName(), TApplication.getGameInfo().getCount()));
                connector.setConnectTimeoutMillis(20000);//sets connection timeout in 20 seconds
                connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
                handler = new SocketHandler(listener);
                connector.setHandler(handler);
                HeartbeatMessageFactory heartMessageFactory = new HeartbeatMessageFactory();
                // READER_IDLE means a heartbeat is sent only after nothing has been read for the
                // request interval.
                KeepAliveFilter heartbeatFilter = new KeepAliveFilter(heartMessageFactory, IdleStatus.READER_IDLE, new HeartbeatTimeoutHandler());
                // Idle events are also passed on to SocketHandler.sessionIdle.
                heartbeatFilter.setForwardEvent(true);
                heartbeatFilter.setRequestInterval(30); // 30
                // secondes以上没有交互就会发送心跳请求。
                heartbeatFilter.setRequestTimeout(30);// 30 second请求超时时间
                connector.getFilterChain().addLast("heart", heartbeatFilter);

                // Blocks this thread until the connect completes or the 20 s timeout passes;
                // getSession() throws on failure and the catch clears connecting.
                connectFuture = connector.connect();
                connectFuture.awaitUninterruptibly();

                session = connectFuture.getSession();
                LogUtils.log("qf"," socket connect success ");
               sendLogin();
            } catch (Exception e) {
                LogUtils.log("qf", " socket connect fail ");
                connecting = false;
            }
            // Cleared on both paths so a reconnect that fell back to connect() can run again.
            reconnecting = false;

        }
    }
}
