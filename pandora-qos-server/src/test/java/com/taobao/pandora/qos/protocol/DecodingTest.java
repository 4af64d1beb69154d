/*
 * Feeds raw bytes through an embedded Netty pipeline, BufferDecoder then ProtocolDecoder, and
 * checks which request object comes out, if any. Each test gets its own connection, because JUnit
 * makes a new instance per test method. Within one test, bytes offered earlier stay buffered until
 * the rest arrives. The telnet and HTTP tests check how a line or a request path is split into
 * module, invoker, command and parameters. The binary tests build frames by hand and check that a
 * partial frame yields nothing and that a frame carrying an unexpected type becomes a BadRequest.
 */
package com.taobao.pandora.qos.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.pandora.qos.domain.BadRequest;
import com.taobao.pandora.qos.domain.QOSRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.junit.Test;

/**
 * The server's framing (BufferDecoder) and decoding (ProtocolDecoder) of telnet lines, HTTP GETs
 * and binary frames.
 */
public class DecodingTest {

    /**
     * BufferDecoder comes first so that ProtocolDecoder only sees complete telnet lines, HTTP
     * requests or binary frames.
     */
    private final DecoderEmbedder<Object> connection = new DecoderEmbedder<Object>(new BufferDecoder(),
        ProtocolDecoder.getInstance());

    /**
     * Returns null when the pipeline has not produced anything yet, which is how the tests tell
     * that the decoder is still waiting for more bytes.
     */
    private Object receive(byte[] bytes) {
        connection.offer(ChannelBuffers.wrappedBuffer(bytes));
        return connection.poll();
    }

    @Test
    public void telnetLineWaitsForItsNewlineAndKeepsEscapedSpaces() {
        // Without a newline nothing is decoded. Once the line is complete, the backslash keeps "a\
        // b" as one argument, "a b".
        assertNull(receive("source a\\ b".getBytes()));
        QOSRequest request = (QOSRequest) receive(" c\r\n".getBytes());
        assertEquals(1, request.getClientType());
        assertEquals("source", request.getCommandName());
        assertEquals(Arrays.<Object> asList("a b", "c"), request.getParamList());
        // A slash in a telnet command splits it into invoker "thread" and command "list".
        request = (QOSRequest) receive("thread/list 5\n".getBytes());
        assertEquals("thread", request.getInvokerName());
        assertEquals("list", request.getCommandName());
        // An empty line is not ignored; it decodes to a BadRequest.
        assertTrue(receive("\r\n".getBytes()) instanceof BadRequest);
    }

    @Test
    public void httpPathForms() {
        // With a single path segment the module defaults to pandora-qos-service, and client type 3
        // marks HTTP.
        QOSRequest request = (QOSRequest) receive("GET /ls HTTP/1.1\r\nHost: x\r\n\r\n".getBytes());
        assertEquals(3, request.getClientType());
        assertEquals("pandora-qos-service", request.getModuleName());
        assertEquals("ls", request.getCommandName());
        // Two segments are module then command, with an empty invoker, and the query value becomes
        // the one list parameter.
        request = (QOSRequest) receive("GET /hsf/v?name=x HTTP/1.1\r\n".getBytes());
        assertEquals("hsf", request.getModuleName());
        assertEquals("", request.getInvokerName());
        assertEquals(Collections.<Object> singletonList("x"), request.getParamList());
        // Three segments are module, invoker and command; the query also appears as a key/value
        // map.
        request = (QOSRequest) receive("GET /monitor/thread/list?a=1 HTTP/1.1\r\n".getBytes());
        assertEquals("monitor", request.getModuleName());
        assertEquals("thread", request.getInvokerName());
        assertEquals("list", request.getCommandName());
        assertEquals(Collections.singletonMap("a", "1"), request.getParamMap());
    }

    @Test
    public void binaryFrameIsReadWhole() throws Exception {
        QOSRequest sent = new QOSRequest(3L);
        sent.setCommandName("ls");
        byte[] bytes = frame(sent);
        // Ten bytes hold the 6-byte header and only part of the serialized data, so nothing is
        // decoded yet.
        assertNull(receive(Arrays.copyOf(bytes, 10)));
        QOSRequest request = (QOSRequest) receive(Arrays.copyOfRange(bytes, 10, bytes.length));
        assertEquals(2, request.getClientType());
        assertEquals(3L, request.getRequestID());
        assertEquals("ls", request.getCommandName());
    }

    @Test
    public void binaryFrameReadsNoOtherTypeThanTheRequests() throws Exception {
        QOSRequest sent = new QOSRequest(4L);
        sent.setCommandName("ls");
        // Probe is serializable but is not a type the decoder reads, so the whole frame must be
        // rejected before Probe is deserialized.
        sent.getParamList().add(new Probe());
        assertTrue(receive(frame(sent)) instanceof BadRequest);
        assertFalse(Probe.read);
    }

    static class Probe implements Serializable {
        /**
         * Static, so the assertion can see whether any deserialization reached Probe.
         */
        static boolean read;

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            read = true;
        }
    }

    /**
     * Frame layout: the byte 1, an int length that counts the serialize-type byte plus the data,
     * the byte 2 for java serialization, then the data. For example, 100 data bytes give a length
     * of 101 and a 106-byte frame.
     */
    private static byte[] frame(QOSRequest sent) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(data);
        oos.writeObject(sent);
        oos.close();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeByte(1);
        out.writeInt(data.size() + 1);
        out.writeByte(2);
        out.write(data.toByteArray());
        return frame.toByteArray();
    }
}
