/*
 * Turns each framed byte array into a request, taking client and serialize type from the first
 * byte: 1 is the custom binary client, 'G' an HTTP request line, and anything else telnet text.
 * QOSRequestSerialization does the parsing, and any failure becomes a BadRequest that still
 * carries both types so the reply matches the client. Messages that are not byte arrays pass
 * through untouched, and getInstance hands out one shared instance.
 */
package com.taobao.pandora.qos.protocol;

import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.domain.BadRequest;
import com.taobao.pandora.qos.domain.QOSRequest;
import com.taobao.pandora.qos.serialize.QOSRequestSerialization;

import java.util.Arrays;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

public class ProtocolDecoder extends OneToOneDecoder {

    protected Object decode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
        if (!(msg instanceof byte[])) {
            return msg;
        }
        byte[] allByte = null;
        // An empty array yields a BadRequest that holds only a timestamp.
        if (null == msg || (allByte = (byte[]) msg).length == 0) {
            return new BadRequest(System.currentTimeMillis());
        } else {
            byte clientType;
            byte serialize_type;
            byte[] data;
            switch (allByte[0]) {
            case 1:
                // Skips the head byte and 4-byte length that BufferDecoder kept; for a frame
                // [1][len][2][payload], tmp is [2][payload], so serialize type 2 and then the
                // payload follow.
                byte[] tmp = Arrays.copyOfRange(allByte, 5, allByte.length);
                clientType = 2;

                serialize_type = tmp[0];
                data = Arrays.copyOfRange(tmp, 1, tmp.length);
                break;
            case 'G':
                clientType = 3;
                // dont remove 'Get'
                // such as "vs" out by 'GET /pandora/qos/_vs HTTP/1.1'
                serialize_type = 3;
                // The whole request line goes to the parser, which reads the path from its second
                // token.
                data = allByte;
                break;
            default:
                clientType = 1;
                serialize_type = 1;
                data = allByte;
                break;
            }

            try {
                return doDecode(clientType, serialize_type, data);
            } catch (Exception e) {
                String errorMsg = "对请求反序列化失败,错误: " + e.getMessage();
                LoggerInit.getLogger().warn(errorMsg);
                return new BadRequest(System.currentTimeMillis(), clientType, serialize_type, errorMsg);
            }
        }

    }

    private QOSRequest doDecode(byte clientType, byte serialize_type, byte[] data) throws Exception {
        QOSRequest request = QOSRequestSerialization.getInstance().deserialize(serialize_type, data);
        request.setClientType(clientType);
        request.setSerializeType(serialize_type);
        return request;
    }

    private static ProtocolDecoder decoder;

    private ProtocolDecoder() {

    }

    public static ProtocolDecoder getInstance() {
        if (null == decoder) {
            decoder = new ProtocolDecoder();
        }
        return decoder;
    }
}
