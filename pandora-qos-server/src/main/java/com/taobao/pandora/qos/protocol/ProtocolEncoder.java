/*
 * Encodes a QOSResponse for the client it came from: telnet and HTTP clients get plain text, and
 * the custom client gets a framed serialized object. Telnet replies end with a prompt naming the
 * current module, HTTP replies begin with a [QOS Response] line, and anything that is not a
 * QOSResponse is passed downstream unchanged. getInstance hands out one shared instance.
 */
package com.taobao.pandora.qos.protocol;

import com.taobao.pandora.qos.common.QOSConstants;
import com.taobao.pandora.qos.domain.QOSResponse;
import com.taobao.pandora.qos.serialize.QOSResponseSerialization;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelDownstreamHandler;

public class ProtocolEncoder extends SimpleChannelDownstreamHandler {

    public void writeRequested(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        Object message = e.getMessage();
        if (!(message instanceof QOSResponse)) {
            ctx.sendDownstream(e);
            return;
        }
        QOSResponse response = (QOSResponse) e.getMessage();
        ChannelBuffer buf = null;
        switch (response.getClientType()) {
        // HTTP falls through into the telnet branch; the two differ only by the header added here
        // and the prompt added below.
        case 3:// Http
            // inherite telnet

        case 1:// Telnet
        {
            String commandResponse = "";
            if (response.getClientType() == 3) {
                commandResponse = "[QOS Response]" + "\r\n";
            }
            // An error message wins over any command output; a null output prints No output. and a
            // Throwable output prints only its message.
            if (!response.isError()) {
                Object responseObject = response.getCommandResponse();
                if (responseObject == null) {
                    commandResponse = commandResponse + "No output.";
                } else if (responseObject instanceof Throwable) {
                    commandResponse = commandResponse + ((Throwable) responseObject).getMessage();
                } else {

                    commandResponse = commandResponse + responseObject.toString();
                }
            } else {
                commandResponse = commandResponse + response.getErrorMsg();
            }
            String moudleNameDisplay = response.getModuleName();
            // Blank module names and the QOS service's own names are shown as
            // DEFAULT_MODULE_NAME_DISPLAY in the prompt.
            if (null == moudleNameDisplay || "".equalsIgnoreCase(moudleNameDisplay)
                || "pandora.qos.service".equalsIgnoreCase(moudleNameDisplay)
                || "pandora-qos-service".equalsIgnoreCase(moudleNameDisplay)) {
                moudleNameDisplay = QOSConstants.DEFAULT_MODULE_NAME_DISPLAY;
            }
            if (response.getClientType() == 1) {
                commandResponse = commandResponse + "\r\n" + moudleNameDisplay + ">";
            }
            byte[] data = commandResponse.getBytes();
            buf = ChannelBuffers.wrappedBuffer(data);
        }
            break;
        case 2:// custom
            byte serialize_type = response.getSerializeType();
            byte[] data = QOSResponseSerialization.getInstance().serialize(serialize_type, response);
            // Frame is 0x01, a length counting the serialize byte plus the data, the serialize
            // byte, then the data: 10 data bytes give a 16-byte buffer with length 11, which
            // BufferDecoder reads back as length plus 5.
            buf = ChannelBuffers.buffer(data.length + 6);
            buf.writeByte(0x01);
            buf.writeInt(data.length + 1);
            buf.writeByte(serialize_type);
            buf.writeBytes(data);
            break;
        }
        Channels.write(ctx, e.getFuture(), buf);
    }

    private static ProtocolEncoder encoder;

    private ProtocolEncoder() {

    }

    public static ProtocolEncoder getInstance() {
        if (null == encoder) {
            encoder = new ProtocolEncoder();
        }
        return encoder;
    }
}
