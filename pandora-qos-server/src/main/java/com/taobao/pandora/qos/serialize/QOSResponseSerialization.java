/*
 * Converts QOSResponse objects to bytes and back. Type 2 uses standard Java object serialization
 * in both directions, type 1 writes a text reply, and any other type gives null.
 */
package com.taobao.pandora.qos.serialize;

import com.taobao.pandora.qos.domain.QOSResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 序列化/反序列化implements for response
 * 
 */
public class QOSResponseSerialization implements CustomSerialization<QOSResponse> {

    @Override
    public QOSResponse deserialize(byte serializeType, byte[] serializeData) throws IOException {
        QOSResponse response = null;
        // Only type 2 can be read back; other types return null.
        if (2 == serializeType) {
            ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(serializeData));
            Object resultObject = null;
            try {
                resultObject = objectIn.readObject();
            } catch (Throwable t) {
                throw new IOException("Deserialize response error due to " + t.getMessage(), t);
            }
            objectIn.close();
            response = (QOSResponse) resultObject;
        }
        return response;
    }

    @Override
    public byte[] serialize(byte serializeType, QOSResponse response) throws IOException {
        byte[] responseResult = null;
        // A text reply is the type byte, then the error message or the command output's toString,
        // then \r and >: output ok gives the five bytes 1, o, k, \r, >.
        if (1 == serializeType) {
            byte[] brByte = "\r>".getBytes();
            byte[] data = response.isError() ? response.getErrorMsg().getBytes() : response.getCommandResponse()
                    .toString().getBytes();
            if (null == data) {
                responseResult = brByte;
            } else {
                int length = data.length + brByte.length;
                // One extra byte at index 0 holds the serialize type, so the array is the data
                // plus the suffix plus one.
                responseResult = new byte[length + 1];
                responseResult[0] = serializeType;
                System.arraycopy(data, 0, responseResult, 1, data.length);
                System.arraycopy(brByte, 0, responseResult, data.length + 1, brByte.length);
            }
        } else if (2 == serializeType) {
            // ProtocolEncoder calls serialize with the response's serialize type for custom
            // clients and wraps the result in its length frame.
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(byteArray);
            output.writeObject(response);
            output.flush();
            output.close();
            responseResult = byteArray.toByteArray();
        }
        return responseResult;
    }

    private static QOSResponseSerialization serialization = null;

    private QOSResponseSerialization() {
    }

    public static QOSResponseSerialization getInstance() {
        if (null == serialization) {
            serialization = new QOSResponseSerialization();
        }
        return serialization;
    }
}
