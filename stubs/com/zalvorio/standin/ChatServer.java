/*
 * Stand-in for the game's chat server, the TCP server whose address the login reply hands to the app.
 * It speaks the app's own framing and messages (socket.MessageCodecFactory, src/main/proto): it accepts
 * a UserLoginReq whose signature the API stand-in handed out to that uid, answers heartbeats, acknowledges
 * each SendMsgReq and delivers the message to the target user or to the other members of the club or
 * discussion. Delivery is queued per user: SyncMsgPush announces it, SyncMsgReq fetches it (SyncMsgRes),
 * SyncMsgAck drops it; what is not acknowledged is handed out again after the next login. A second login
 * of the same user kicks the first session with NotifyBekicked. The API stand-in's seat-authority notices
 * (the game server's, sender id 1002) and its change notices (friend and club requests, friends, clubs and
 * discussions changed; sender id 0) reach users the same way.
 */
package com.zalvorio.standin;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon;
import com.zalvorio.enwepoker.socket.MessageCodecFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiPredicate;
import java.util.function.Function;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class ChatServer {

    private static final AttributeKey UID = new AttributeKey(ChatServer.class, "uid");

    /** Messages waiting for one user, by sync number, and the highest number already handed out. */
    private static class Inbox {
        final TreeMap<Long, ImProtoCommon.PushMsg> pending = new TreeMap<>();
        long handedOut;
    }

    private final BiPredicate<String, String> sigCheck;
    private final Function<String, Collection<String>> membersOf;
    private final Map<String, IoSession> online = new HashMap<>();
    private final Map<String, Inbox> inboxes = new HashMap<>();
    private long lastSyncNo;
    private NioSocketAcceptor acceptor;

    /**
     * @param sigCheck  (uid, signature): true when the API login handed out that chat signature to the uid
     * @param membersOf club or discussion id to the uids of its members
     */
    public ChatServer(BiPredicate<String, String> sigCheck, Function<String, Collection<String>> membersOf) {
        this.sigCheck = sigCheck;
        this.membersOf = membersOf;
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        acceptor = new NioSocketAcceptor();
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
        acceptor.setHandler(new Handler());
        acceptor.setReuseAddress(true);
        acceptor.bind(new InetSocketAddress("127.0.0.1", port));
        return acceptor.getLocalAddress().getPort();
    }

    private class Handler extends IoHandlerAdapter {
        @Override
        public void messageReceived(IoSession session, Object message) throws InvalidProtocolBufferException {
            ImProtoCommon.IMMessage msg = (ImProtoCommon.IMMessage) message;
            ByteString body = msg.getMessageBody();
            String uid = (String) session.getAttribute(UID);
            switch (msg.getMessageHead().getMessageBodyName()) {
                case "UserLoginReq":
                    login(session, String.valueOf(msg.getMessageHead().getCid()), ImProtoCommon.UserLoginReq.parseFrom(body));
                    break;
                case "HeartbeatRequest":
                    write(session, "HeartbeatResponse", ImProtoCommon.HeartbeatResponse.newBuilder()
                            .setResult(ImProtoCommon.ResultCode.RESULT_OK).build());
                    break;
                case "SendMsgReq":
                    if (uid != null) {
                        sendMsg(session, uid, ImProtoCommon.SendMsgReq.parseFrom(body));
                    }
                    break;
                case "SyncMsgReq":
                    if (uid != null) {
                        sync(session, uid, ImProtoCommon.SyncMsgReq.parseFrom(body).getSyncNo());
                    }
                    break;
                case "SyncMsgAck":
                    if (uid != null) {
                        ack(uid, ImProtoCommon.SyncMsgAck.parseFrom(body).getSyncNo());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void sessionClosed(IoSession session) {
            String uid = (String) session.getAttribute(UID);
            if (uid != null) {
                synchronized (ChatServer.this) {
                    online.remove(uid, session);
                }
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            session.closeNow();
        }
    }

    private void login(IoSession session, String uid, ImProtoCommon.UserLoginReq req) {
        System.out.println("[chat stand-in] login " + uid);
        if (!sigCheck.test(uid, req.getSig())) {
            write(session, "UserLoginRes", ImProtoCommon.UserLoginRes.newBuilder()
                    .setResult(ImProtoCommon.ResultCode.RESULT_FAIL).setError("invalid chat signature").build());
            return;
        }
        IoSession old;
        long pendingNo = 0;
        synchronized (this) {
            session.setAttribute(UID, uid);
            old = online.put(uid, session);
            Inbox inbox = inbox(uid);
            inbox.handedOut = 0;
            if (!inbox.pending.isEmpty()) {
                pendingNo = inbox.pending.lastKey();
            }
        }
        if (old != null && old != session) {
            // the kicked session stays open until its client closes it, but no longer counts as that user
            old.removeAttribute(UID);
            write(old, "NotifyBekicked", null);
        }
        write(session, "UserLoginRes", ImProtoCommon.UserLoginRes.newBuilder()
                .setResult(ImProtoCommon.ResultCode.RESULT_OK).build());
        if (pendingNo > 0) {
            write(session, "SyncMsgPush", ImProtoCommon.SyncMsgPush.newBuilder().setSyncNo(pendingNo).build());
        }
    }

    private void sendMsg(IoSession session, String from, ImProtoCommon.SendMsgReq req) {
        ImProtoCommon.MsgHead head = req.getMsgHead();
        String to = String.valueOf(head.getTargetUserinfo().getCid());
        boolean single = head.getTargetUserinfo().getIdType() == ImProtoCommon.IDType.ID_SINGLE;
        Collection<String> receivers = single ? Collections.singletonList(to) : membersOf.apply(to);
        // a club or discussion takes messages from its members only
        boolean accepted = single || (receivers != null && receivers.contains(from));
        write(session, "SendMsgRes", ImProtoCommon.SendMsgRes.newBuilder().setSessionInfo(req.getSessionInfo())
                .setRes(ImProtoCommon.SendMsgResult.newBuilder().setResult(accepted
                        ? ImProtoCommon.ResultCode.RESULT_OK : ImProtoCommon.ResultCode.RESULT_FAIL)).build());
        if (!accepted) {
            return;
        }
        // the sender is the logged-in user; the time is the server's, in seconds
        ImProtoCommon.PushMsg push = ImProtoCommon.PushMsg.newBuilder()
                .setMsgHead(head.toBuilder()
                        .setSourceUserinfo(head.getSourceUserinfo().toBuilder().setCid(Integer.parseInt(from)))
                        .setTimestamp((int) (System.currentTimeMillis() / 1000)))
                .setMsgInfo(req.getMsgInfo()).build();
        for (String receiver : receivers) {
            if (!receiver.equals(from)) {
                deliver(receiver, push);
            }
        }
    }

    /** A notice of the game server, sender fromCid, to a user: a system text (two bytes, then the text, as the app reads it). */
    public void notice(String uid, int fromCid, String text) {
        byte[] t = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        deliver(uid, ImProtoCommon.PushMsg.newBuilder().setMsgHead(ImProtoCommon.MsgHead.newBuilder()
                .setSourceUserinfo(ImProtoCommon.MsgUserBriefInfo.newBuilder().setCid(fromCid))
                .setTargetUserinfo(ImProtoCommon.MsgUserBriefInfo.newBuilder().setCid(Integer.parseInt(uid)))
                .setMsgType(ImProtoCommon.MsgType.MSG_SYSTEM).setTimestamp((int) (System.currentTimeMillis() / 1000)))
                .setMsgInfo(ByteString.copyFrom(new byte[]{(byte) (t.length >> 8), (byte) t.length}).concat(ByteString.copyFrom(t))).build());
    }

    /**
     * A change notice of the server itself to a user (SyncUpdateInfo, as service/SocketService reads it): sender
     * id 0 to the user as a single chat, the JSON text as the body.
     */
    public void syncUpdate(String uid, String json) {
        deliver(uid, ImProtoCommon.PushMsg.newBuilder().setMsgHead(ImProtoCommon.MsgHead.newBuilder()
                .setSourceUserinfo(ImProtoCommon.MsgUserBriefInfo.newBuilder().setCid(0))
                .setTargetUserinfo(ImProtoCommon.MsgUserBriefInfo.newBuilder().setCid(Integer.parseInt(uid))
                        .setIdType(ImProtoCommon.IDType.ID_SINGLE))
                .setTimestamp((int) (System.currentTimeMillis() / 1000)))
                .setMsgInfo(ByteString.copyFromUtf8(json)).build());
    }

    private void deliver(String uid, ImProtoCommon.PushMsg push) {
        long syncNo;
        IoSession session;
        synchronized (this) {
            syncNo = ++lastSyncNo;
            inbox(uid).pending.put(syncNo, push);
            session = online.get(uid);
        }
        if (session != null) {
            write(session, "SyncMsgPush", ImProtoCommon.SyncMsgPush.newBuilder().setSyncNo(syncNo).build());
        }
    }

    /** Hands out the messages up to syncNo that this login has not been given yet. */
    private void sync(IoSession session, String uid, long syncNo) {
        ImProtoCommon.SyncMsgRes.Builder res = ImProtoCommon.SyncMsgRes.newBuilder().setSyncNo(syncNo);
        synchronized (this) {
            Inbox inbox = inbox(uid);
            res.addAllMsgs(inbox.pending.subMap(inbox.handedOut, false, syncNo, true).values());
            inbox.handedOut = Math.max(inbox.handedOut, syncNo);
        }
        write(session, "SyncMsgRes", res.build());
    }

    private synchronized void ack(String uid, long syncNo) {
        inbox(uid).pending.headMap(syncNo, true).clear();
    }

    private Inbox inbox(String uid) {
        Inbox inbox = inboxes.get(uid);
        if (inbox == null) {
            inbox = new Inbox();
            inboxes.put(uid, inbox);
        }
        return inbox;
    }

    private static void write(IoSession session, String name, MessageLite body) {
        String uid = (String) session.getAttribute(UID);
        ImProtoCommon.MessageHead.Builder head = ImProtoCommon.MessageHead.newBuilder().setMessageBodyName(name);
        if (uid != null) {
            head.setCid(Integer.parseInt(uid));
        }
        session.write(ImProtoCommon.IMMessage.newBuilder().setMessageHead(head)
                .setMessageBody(body == null ? ByteString.EMPTY : body.toByteString()).build());
    }
}
