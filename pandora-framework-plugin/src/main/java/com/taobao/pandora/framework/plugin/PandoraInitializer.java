/*
 * Decides whether the module may start: startup is refused when the host reports the JBOSS host
 * type and allowed for every other type.
 */
package com.taobao.pandora.framework.plugin;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.Initializer;
import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.pandora.api.service.hostinfo.HostType;

public class PandoraInitializer implements Initializer {

    @Override
    public boolean permitStartup(Context context) {
        HostInfoService hostService = context.getService(HostInfoService.class);
        if (hostService.getHostType() == HostType.JBOSS) {
            return false;
        }
        return true;
    }

}
