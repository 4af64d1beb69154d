/*
 * Two-way conversion between an object and bytes, where a one-byte serialize type picks the
 * format.
 */
package com.taobao.pandora.qos.serialize;

import java.io.IOException;

/**
 * 序列化/反序列化接口<br>
 * 实现类:<br>
 * 序列化/反序列化request: QOSRequestSerialization<br>
 * 序列化/反序列化response: QOSResponseSerialization
 * 
 */
public interface CustomSerialization<T> {

    byte[] serialize(byte serializeType, T object) throws IOException;

    T deserialize(byte serializeType, byte[] serializeData) throws IOException;
}
