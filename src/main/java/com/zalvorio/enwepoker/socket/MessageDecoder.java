/*
 * Turns the byte stream into IMMessage objects, reading frames made of a 4-byte big-endian length
 * that counts itself, followed by a protobuf body. Bytes are copied one at a time into a
 * per-session DecodeContext buffer, so a frame split across reads is rebuilt over several doDecode
 * calls. The header is dropped from the buffer once read, leaving only the body to parse.
 */
package com.zalvorio.enwepoker.socket;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon;
import com.zalvorio.enwepoker.utils.LogUtils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 协议解码类
 */
public class MessageDecoder extends CumulativeProtocolDecoder {

    /**
     * Key for the per-session DecodeContext; getContext creates it on first use.
     */
    private final AttributeKey contextKey = new AttributeKey(getClass(), "context");

    public DecodeContext getContext(IoSession session) {
        DecodeContext ctx = (DecodeContext) session.getAttribute(contextKey);
        if (ctx == null) {
            ctx = new DecodeContext();
            session.setAttribute(contextKey, ctx);
        }
        return ctx;
    }


    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws InvalidProtocolBufferException {
        DecodeContext ctx = getContext(session);
        int receivedtotal = ctx.getReceived();
        int unread_num = ctx.getUnread();
        int sun_num = ctx.getFrameLength();
        IoBuffer buffer = ctx.buffer;
        LogUtils.log("qf", "receive 上一次已读:" + receivedtotal + " unread_num:" + unread_num + " sun_num:" + sun_num);
        long s = System.currentTimeMillis();
        // Incoming bytes are moved into the context buffer, so the framework has no leftover bytes
        // to keep; the loop stops at a frame's end so bytes of the next frame stay in the input.
        while (in.hasRemaining()) {
            byte b = in.get();
            receivedtotal++;

            // 先把本次循环读到的数据放入缓冲区
            buffer.put(b);

            // unread is negative while the header is incomplete (0 minus bytes read), so the
            // header is still parsed when its 4 bytes arrive over several calls; e.g. 2 bytes,
            // then 2 more, give unread -2 and then this match.
            if (receivedtotal == 4 && unread_num <= 0) {
                //等包头从缓冲区读完以后，记录真包头大小
                byte[] bytes = new byte[4];
                buffer.flip();
                buffer.get(bytes);
                sun_num = bytesToInt(bytes);
                buffer.clear();

                // A length with its top bit set converts to a negative number and is rejected here
                // too; the context is cleared before the exception leaves the decoder.
                if (sun_num < 4) {
                    // 包长度至少包含4字节包头，否则丢弃当前上下文
                    ctx.reset();
                    throw new InvalidProtocolBufferException("invalid frame length: " + sun_num);
                }

                ctx.setFrameLength(sun_num);
            }

            // Before the header is read the frame length is 0, which the count (1 or more) never
            // equals; a length of exactly 4 ends the frame with an empty body.
            if (receivedtotal == sun_num) {
                break;
            }
        }
        // 记录本次已经读到的数据数目
        ctx.setReceived(receivedtotal);

        LogUtils.log("qf", "本次已读:" + receivedtotal + " sun_num:" + sun_num);
        // Example: header 14 means a 10-byte body; after 9 bytes unread is 5 and false waits for
        // more, at 14 the 10 body bytes are parsed.
        if (receivedtotal < 4 || receivedtotal < sun_num) {
            // 如果所有相关数据还没读完，把消息上下文和未读的字节数保留，返回false表示仍未完全解析，让框架继续读剩余字节
            ctx.setUnread(sun_num - receivedtotal);
            return false;
        } else {
            // 读完了一包数据，需要重置消息上下文
            buffer.flip();
            byte[] abc = new byte[buffer.limit()];
            buffer.get(abc);
            ImProtoCommon.IMMessage msgOut = ImProtoCommon.IMMessage.parseFrom(abc);

            out.write(msgOut);

            // 解析出一条消息来，重置消息上下文
            ctx.reset();
            LogUtils.log("qf","解析收到的消息时间:"+(System.currentTimeMillis()-s));
            // True makes the framework call again if bytes of a further frame remain.
            return true;
        }
    }

    /**
     * Reads the bytes big-endian, masking each with 0xFF so negative bytes don't sign-extend; 00
     * 00 01 02 gives 258.
     */
    public int bytesToInt(byte[] b) {
        LogUtils.log("qf", "==:" + b[0] + "=" + b[1] + "=" + b[2] + "=" + b[3]);
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | b[3] & 0xFF;
    }

    /**
     * 消息上下文
     */
    private class DecodeContext {
        private int received = 0; //本次已读总数
        private int unread = 0; //没读完的字节数
        private int frameLength = 0; //每条消息的总长度
        /**
         * Grows as needed to hold a whole body; reset() clears it for the next frame.
         */
        private final IoBuffer buffer = IoBuffer.allocate(100).setAutoExpand(true);

        public DecodeContext() {
        }

        public int getReceived() {
            return received;
        }

        public void setReceived(int received) {
            this.received = received;
        }

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public int getFrameLength() {
            return frameLength;
        }

        public void setFrameLength(int frameLength) {
            this.frameLength = frameLength;
        }

        public void reset() {
            this.buffer.clear();
            this.received = 0;
            this.unread = 0;
            this.frameLength = 0;
        }
    }

}
