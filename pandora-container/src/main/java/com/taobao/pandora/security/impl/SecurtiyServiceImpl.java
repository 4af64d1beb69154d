/*
 * Answers security queries for deployed modules by looking each module up in the main deployer's
 * module map, which it reaches through the service context saved at start. Policy lookups throw a
 * security exception before start or for an unknown module. Authentication compares a user's
 * stored password with an MD5 string of the given password.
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

public class SecurtiyServiceImpl extends SecurityService {
	private ServiceContext serviceContext;

	@Override
	public void initInternal(ServiceContext sc) throws PandoraException {
	}

	@Override
	public void startInternal(ServiceContext sc) throws PandoraException {
		// Queries need this context; until start runs it stays null and policy lookups throw.
		this.serviceContext = sc;
	}

	@Override
	public void stopInternal(ServiceContext sc) throws PandoraException {
	}

	@Override
	public String getName() {
		return SecurtiyServiceImpl.class.getName();
	}

	@Override
	public SecurityPolicy getModuleSecurityPolicy(String modulename) throws PandoraSecurityException {
		if (this.serviceContext == null) {
			throw new PandoraSecurityException("[Pandora] Security Service Not Start");
		}
		PandoraMainDeployer mainDeployer = this.serviceContext.getService(PandoraMainDeployer.class);
		Module module = (Module) mainDeployer.getModules().get(modulename);
		if (module != null) {
			return module.getSecurityPolicy();
		} else {
			throw new PandoraSecurityException("[Pandora] Cant find module:" + modulename);
		}

	}

	@Override
	public boolean hasSecurityPolicy(String moduleName) throws PandoraSecurityException {
		// An unknown module throws rather than returning false; only a found module without a
		// policy gives false.
		return getModuleSecurityPolicy(moduleName) != null;
	}

	@Override
	public boolean authenticate(String moduleName, String user, String password) throws PandoraSecurityException {
		try {
			SecurityPolicy sp = getModuleSecurityPolicy(moduleName);
			User u = sp.getUser(user);
			if (u == null) {
				return false;
			}
			String pass = u.getPassword();
			// Hashes the given password together with the fixed second argument, then compares it
			// to the stored value as UTF-8 bytes.
			String encodePass = MD5.getInstance().getMD5String(password, "pandora");
			if (!MessageDigest.isEqual(pass.getBytes("UTF-8"), encodePass.getBytes("UTF-8"))) {
				return false;
			}
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
