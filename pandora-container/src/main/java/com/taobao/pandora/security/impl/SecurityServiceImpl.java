/*
 * Checks module credentials against the security policy of a deployed module, found through the
 * main deployer reached from the service context captured at start. Policy lookup throws until
 * startInternal has run and throws for unknown module names. hasSecurityPolicy and authenticate
 * both go through that lookup.
 */
package com.taobao.pandora.security.impl;

import java.security.MessageDigest;

import com.taobao.pandora.common.MD5;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.deployer.impl.PandoraMainDeployer;
import com.taobao.pandora.domain.Module;
import com.taobao.pandora.domain.SecurityPolicy;
import com.taobao.pandora.domain.User;
import com.taobao.pandora.exception.PandoraSecurityException;
import com.taobao.pandora.framework.core.ServiceContext;
import com.taobao.pandora.security.SecurityService;

public class SecurityServiceImpl extends SecurityService {

    /**
     * Null until startInternal runs; getModuleSecurityPolicy treats null as "not started".
     */
    private ServiceContext serviceContext;

    @Override
    public void initInternal(ServiceContext serviceContext) throws PandoraException {

    }

    @Override
    public void startInternal(ServiceContext serviceContext) throws PandoraException {
        this.serviceContext = serviceContext;
    }

    @Override
    public void stopInternal(ServiceContext serviceContext) throws PandoraException {

    }

    @Override
    public SecurityPolicy getModuleSecurityPolicy(String modulename) throws PandoraSecurityException {
        if (serviceContext == null) {
            throw new PandoraSecurityException("[Pandora] Security Service Not Start");
        }
        PandoraMainDeployer mainDeployer = serviceContext.getService(PandoraMainDeployer.class);
        // Deployed modules are looked up by name; a missing name throws below rather than
        // returning null.
        Module module = (Module) mainDeployer.getDeployedModules().get(modulename);
        if (module != null) {
            return module.getSecurityPolicy();
        } else {
            throw new PandoraSecurityException("[Pandora] Cant find module:" + modulename);
        }

    }

    @Override
    public boolean hasSecurityPolicy(String moduleName) throws PandoraSecurityException {
        // An unstarted service or unknown module propagates the exception instead of yielding
        // false.
        SecurityPolicy securityPolicy = getModuleSecurityPolicy(moduleName);
        return securityPolicy != null;
    }

    @Override
    public boolean authenticate(String modulename, String user, String password) throws PandoraSecurityException {
        try {
            SecurityPolicy sp = getModuleSecurityPolicy(modulename);
            // A null policy makes this throw, which the catch below turns into false.
            User u = sp.getUser(user);
            if (u == null)
                return false;
            String pass = u.getPassword();
            // The stored password must already be in the form the MD5 helper produces from the
            // plain password with this fixed argument.
            String encodePass = MD5.getInstance().getMD5String(password, "d0R@");

            // MessageDigest.isEqual compares the whole byte arrays rather than stopping at the
            // first differing byte.
            if (!MessageDigest.isEqual(pass.getBytes("UTF-8"), encodePass.getBytes("UTF-8"))) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
    }
}
