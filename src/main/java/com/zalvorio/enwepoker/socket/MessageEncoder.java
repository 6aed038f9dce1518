/*
 * Writes each IMMessage as a 4-byte big-endian length, equal to the serialized body size plus 4 so
 * that it counts itself, followed by the body, which is the framing MessageDecoder reads; a
 * 10-byte body goes out prefixed with 14.
 */
package com.zalvorio.enwepoker.socket;

import com.zalvorio.enwepoker.protobuf.ImProtoCommon;
import com.zalvorio.enwepoker.utils.LogUtils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 *协议编码类
 */
public class MessageEncoder extends ProtocolEncoderAdapter {
    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
        //发请求
        ImProtoCommon.IMMessage pbMessage = (ImProtoCommon.IMMessage)message;
        LogUtils.log("socket", "开始编码");
        IoBuffer buf = IoBuffer.allocate(100).setAutoExpand(true);
        buf.putInt(pbMessage.toByteArray().length + 4);
        buf.put(pbMessage.toByteArray());
        buf.flip();
        out.write(buf);
        out.flush();
    }
}
