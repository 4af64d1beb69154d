/*
 * Parses a raw QOS request in one of three forms chosen by the serialize type: 1 is a telnet
 * command line, 3 an HTTP request line, and 2 a Java-serialized QOSRequest read through a class
 * filter. The text forms fill command, invoker, module and parameters, with one string signature
 * per parameter so DefaultRequestProcessor can resolve the types. Serializing handles only type 2
 * and returns null otherwise, and getInstance shares one lazily created instance.
 */
package com.taobao.pandora.qos.serialize;

import com.taobao.pandora.qos.common.PandoraQosUtils;
import com.taobao.pandora.qos.common.QOSConstants;
import com.taobao.pandora.qos.domain.QOSRequest;
import com.taobao.pandora.qos.domain.Request;
import com.taobao.pandora.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QOSRequestSerialization implements CustomSerialization<QOSRequest> {

    @Override
    public QOSRequest deserialize(byte serializeType, byte[] serializeData) throws IOException {
        QOSRequest request = null;
        if (1 == serializeType) {
            request = new QOSRequest(System.currentTimeMillis());
            String content = null;
            if (PandoraQosUtils.isBlankArray(serializeData) || StringUtils.isBlank(content = new String(serializeData))) {
                throw new IOException("无效的命令输入:输入空命令");
            }
            content = content.replaceAll("\r\n", "").replaceAll("\n", "");
            String[] fullCommandArray = content.split("(?<![\\\\]) ");// 空格分割,但排除转义的空格
            if (0 == fullCommandArray.length) {
                throw new IOException("无效的命令输入:输入空命令");
            }
            String commandName = fullCommandArray[0];
            String invokerName = "";
            // A slash takes precedence over a dot, and only the first two pieces are kept: m/cmd
            // gives invoker m and command cmd, and a.b.c gives a and b.
            if (!StringUtils.isBlank(commandName) && (commandName.contains("/") || commandName.contains("."))) {
                if (commandName.contains("/")) {
                    invokerName = commandName.split("/")[0];
                    commandName = commandName.split("/")[1];
                } else if (commandName.contains(".")) {
                    invokerName = commandName.split("[.]")[0];
                    commandName = commandName.split("[.]")[1];
                }
            }
            List<Object> paramList = new ArrayList<Object>();
            // Input m/cmd a\ b c yields the tokens m/cmd, a\ b and c; once every backslash is
            // removed, the parameters are "a b" and "c".
            for (int i = 1; i < fullCommandArray.length; i++) {
                String paramText = fullCommandArray[i];
                paramList.add(paramText.replaceAll("\\\\", "")); // 去除转义字符'\'，并添加命令参数
            }
            // 设置request
            request.setCommandName(commandName);
            request.setInvokerName(invokerName);
            request.setParamList(paramList);

            List<String> paramSigList = new ArrayList<String>();
            // Every telnet parameter is passed as a string, one CLASS_NAME_OF_STRING entry per
            // parameter.
            for (int i = 0; i < paramList.size(); i++) {
                paramSigList.add(QOSConstants.CLASS_NAME_OF_STRING);
            }
            request.setParamSigList(paramSigList);
        } else if (3 == serializeType) {
            request = new QOSRequest(System.currentTimeMillis());
            String content = null;
            if (PandoraQosUtils.isBlankArray(serializeData) || StringUtils.isBlank(content = new String(serializeData))) {
                throw new IOException("无效的命令输入:输入空命令");
            }
            content = content.replaceAll("\r\n", "").replaceAll("\n", "");
            String[] fullCommandArray = StringUtils.split(content, " ");
            if (0 == fullCommandArray.length) {
                throw new IOException("无效的命令输入:输入空命令");
            }
            // Token 1 is the request path with its first slash removed, so GET /m/i/c?x=1 HTTP/1.1
            // gives m/i/c?x=1. A line without a second token throws here, and ProtocolDecoder
            // answers it with a BadRequest.
            String commandName = trimToBlank(fullCommandArray[1]).replaceFirst("/", "");
            request.setCommandName(commandName);
            List<Object> paramList = new ArrayList<Object>();
            List<String> paramSigList = new ArrayList<String>();
            // status, vs and v are taken as bare commands with no module, invoker or parameters.
            if ("status".equals(commandName)) {
                request.setParamList(paramList);
                request.setParamSigList(paramSigList);
            } else if ("vs".equals(commandName) || "v".equals(commandName)) {
                request.setParamList(paramList);
                request.setParamSigList(paramSigList);
            } else {
                String[] urlInputArray = commandName.split("[?]");
                String input_command = urlInputArray[0];
                String[] _moudle_invoker_command = input_command.split("/");
                // A single segment runs under QOS_MODULE_NAME; three segments are module, invoker
                // and command; two segments, or four or more, use the first as module and the
                // second as command, with no invoker.
                if (_moudle_invoker_command.length == 1) {
                    _moudle_invoker_command = new String[2];
                    _moudle_invoker_command[0] = QOSConstants.QOS_MODULE_NAME;
                    _moudle_invoker_command[1] = input_command.split("/")[0];
                }
                if (_moudle_invoker_command.length == 3) {
                    request.setModuleName(_moudle_invoker_command[0]);
                    request.setInvokerName(_moudle_invoker_command[1]);
                    request.setCommandName(_moudle_invoker_command[2]);
                } else {
                    request.setModuleName(_moudle_invoker_command[0]);
                    request.setInvokerName("");
                    request.setCommandName(_moudle_invoker_command[1]);
                }
                // 设置request
                Map<String, Object> _paramMap = new HashMap<String, Object>();
                List<Object> _paramList = new ArrayList<Object>();
                // The query is read only when exactly one question mark is present; pairs without
                // exactly one '=', such as a, a= or a=b=c, are dropped.
                if (urlInputArray.length == 2) {
                    String input_params = urlInputArray[1];
                    if (!StringUtils.isBlank(input_params)) {
                        String[] _paramArray_ = input_params.split("&");
                        for (String param_ : _paramArray_) {
                            String[] _k_v = param_.split("=");
                            if (_k_v.length == 2) {
                                String key = _k_v[0];
                                String value = _k_v[1];
                                // For a repeated key the map keeps the last value, while the list
                                // keeps every value.
                                _paramMap.put(key, value);
                                _paramList.add(value);
                            }
                        }
                    }
                    // one signature for each parameter the command gets: the values, or the map's keys
                    int paramCount = request.getInvokerName().isEmpty() ? _paramList.size() : _paramMap.size();
                    for (int i = 0; i < paramCount; i++) {
                        paramSigList.add(QOSConstants.CLASS_NAME_OF_STRING);
                    }
                }
                // Without an invoker the values go positionally into paramList; with one they go
                // by name into paramMap, and the other collection is left unset.
                if (request.getInvokerName().isEmpty()) {
                    // 单个参数放入paramlist
                    request.setParamList(_paramList);
                } else {
                    request.setParamMap(_paramMap);
                }

                request.setParamSigList(paramSigList);
            }
        } else if (2 == serializeType) {
            ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(serializeData)) {
                // only a request and the types its fields hold are read
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // The package is the name up to its last dot, or empty when the name has no
                    // dot. Allowed are the Request package, java.lang, ArrayList and HashMap;
                    // array descriptors such as [Ljava.lang.String; give [Ljava.lang and are
                    // refused.
                    String name = desc.getName();
                    String pkg = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
                    if (!pkg.equals(Request.class.getPackage().getName()) && !pkg.equals("java.lang")
                        && !name.equals(ArrayList.class.getName()) && !name.equals(HashMap.class.getName())) {
                        throw new InvalidClassException(name, "not a QOS request type");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object resultObject = null;
            try {
                resultObject = objectIn.readObject();
            } catch (Throwable t) {
                // Any failure while reading, including a refused class, is rethrown as an
                // IOException that keeps the cause.
                throw new IOException("Deserialize response error due to " + t.getMessage(), t);

            }
            objectIn.close();
            request = (QOSRequest) resultObject;
        }
        // For serialize types other than 1, 2 and 3 the result is null.
        return request;
    }

    @Override
    public byte[] serialize(byte serializeType, QOSRequest request) throws IOException {
        byte[] data = null;
        if (2 == serializeType) {
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(byteArray);
            output.writeObject(request);
            output.flush();
            output.close();
            data = byteArray.toByteArray();
        }
        return data;
    }

    private static QOSRequestSerialization serialization = null;

    private QOSRequestSerialization() {
    }

    public static QOSRequestSerialization getInstance() {
        if (null == serialization) {
            serialization = new QOSRequestSerialization();
        }
        return serialization;
    }

    /**
     * Null-safe trim used on the HTTP path token.
     */
    private static String trimToBlank(String str) {
        return str == null ? "" : str.trim();
    }
}
