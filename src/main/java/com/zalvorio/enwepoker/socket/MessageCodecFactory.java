/*
 * Hands MINA the same decoder and encoder for every session of the connector that owns this
 * factory; sharing the decoder works because partial-frame state lives in a session attribute.
 */
package com.zalvorio.enwepoker.socket;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class MessageCodecFactory implements ProtocolCodecFactory {

    private MessageDecoder decoder;
    private MessageEncoder encoder;

    public MessageCodecFactory() {
        decoder = new MessageDecoder();
        encoder = new MessageEncoder();
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }
}
