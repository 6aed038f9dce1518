/*
 * Receives MINA session events for the chat connection: decoded IMMessage objects go to the
 * listener given at construction, other events are logged, and a closed session can start a
 * reconnect. Heartbeat replies are consumed by the keep-alive filter earlier in the chain, so they
 * do not arrive here.
 */
package com.zalvorio.enwepoker.socket;

import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.g.ImMessageListener;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.io.IOException;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 处理连接事件，比如：处理收发数据消息
 */
public class SocketHandler extends IoHandlerAdapter {

    private ImMessageListener listener;

    public SocketHandler(ImMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        LogUtils.log("qf", "socket handler exceptionCaught :" + cause.getMessage());
        super.exceptionCaught(session, cause);
        // This is the flag sessionClosed checks, so after an error a later close starts a
        // reconnect unless one is already running.
        TApplication.initialized = true;//异常断开后允许重连
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        super.messageReceived(session, message);
        LogUtils.log("qf ", "socket handler receive");
        ImProtoCommon.IMMessage pbMessage = (ImProtoCommon.IMMessage)message;

        // Without a listener the message is dropped after logging.
        if(listener!=null){
           listener.onMessage(pbMessage);
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) {
        LogUtils.log("qf ", "socket handler send 发送成功");
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        LogUtils.log("qf", "socket handler sessionCreated");
        super.sessionCreated(session);
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        LogUtils.log("qf", "socket handler sessionOpened");
        super.sessionOpened(session);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        LogUtils.log("qf", "socket handler sessionClosed isReconnect :" + ChatConnection.getInstance().isReconnecting()+",TApplication.chat_need_reconnect:"+TApplication.initialized);
        super.sessionClosed(session);
        // No reconnect starts while one is running or while TApplication.initialized is false;
        // reconnect() also returns early when already connected or connecting.
        if (!ChatConnection.getInstance().isReconnecting() && TApplication.initialized) {
            ChatConnection.getInstance().reconnect();
        }
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        LogUtils.log("qf", "socket handler sessionIdle");
        super.sessionIdle(session, status);
    }

    @Override
    public void inputClosed(IoSession session) throws Exception {
        LogUtils.log("qf", "socket handler inputClosed");
        super.inputClosed(session);
    }
}
