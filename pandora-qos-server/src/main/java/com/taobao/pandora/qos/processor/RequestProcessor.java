/*
 * Contract for turning one decoded request into the response sent back.
 */
package com.taobao.pandora.qos.processor;

import com.taobao.pandora.qos.domain.QOSResponse;
import com.taobao.pandora.qos.domain.Request;

public interface RequestProcessor {

    QOSResponse doProcess(Request request);
}
