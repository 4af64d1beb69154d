package com.taobao.pandora.security;

import com.taobao.pandora.PandoraServiceSupport;
import com.taobao.pandora.domain.SecurityPolicy;
import com.taobao.pandora.exception.PandoraSecurityException;

/**
 * 安全领域中有关安全访问的接口
 */
public abstract class SecurityService extends PandoraServiceSupport {

    /**
     * 给定一个应用名，账户，密码，返回是否能通过校验
     *
     * @param moduleName 应用名
     * @param user       账户
     * @param password   密码
     * @return 检验结果
     * @throws PandoraSecurityException
     */
    public abstract boolean authenticate(String moduleName, String user, String password)
            throws PandoraSecurityException;

    /**
     * 通过给定应用名获得安全规则
     *
     * @param moduleName 应用名
     * @return 该应用名的安全规则
     * @throws PandoraSecurityException
     */
    public abstract SecurityPolicy getModuleSecurityPolicy(String moduleName) throws PandoraSecurityException;

    public abstract boolean hasSecurityPolicy(String moduleName) throws PandoraSecurityException;

    @Override
    public String getName() {
        return SecurityService.class.getName();
    }

}
