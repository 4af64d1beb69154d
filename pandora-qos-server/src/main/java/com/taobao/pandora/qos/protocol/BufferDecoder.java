/*
 * Cuts the incoming byte stream into whole messages: a frame whose first byte is 1 is binary, and
 * anything else is a text line. Returning null with the reader index reset tells FrameDecoder to
 * wait for more bytes and retry from the frame start.
 */
package com.taobao.pandora.qos.protocol;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

/**
 * 粘包处理, 整包数据decode<br>
 * FrameDecoder keeps the bytes it has not framed yet, so each connection needs its own instance.
 * 
 */
public class BufferDecoder extends FrameDecoder {

    public BufferDecoder() {
    }

    protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {
        buffer.markReaderIndex();
        if (!ctx.getChannel().isOpen()) {
            return null;
        }
        byte protocolHead = buffer.readByte();
        byte[] allByte = null;
        switch (protocolHead) {
        case 1:
            // 正常开始第一位为1
            if (buffer.readableBytes() < 4) {
                buffer.resetReaderIndex();
                return null;
            }
            int length = buffer.readInt();
            if (buffer.readableBytes() < length) {
                buffer.resetReaderIndex();
                return null;
            }
            // Rewinds so the head byte and 4-byte length are included: a length of 7 needs 11
            // bytes after the head and yields a 12-byte array.
            buffer.resetReaderIndex();
            allByte = buffer.readBytes(length + 5).array();
            break;
        default:
            buffer.resetReaderIndex();
            allByte = buffer.readBytes(buffer.readableBytes()).array();
            // A text message is complete only when its last byte is a newline (10) or 6; otherwise
            // every byte stays unread until more arrive.
            if (10 != allByte[allByte.length - 1] && 6 != allByte[allByte.length - 1]) {
                buffer.resetReaderIndex();
                return null;
            }
            break;

        }
        return allByte;
    }
}
