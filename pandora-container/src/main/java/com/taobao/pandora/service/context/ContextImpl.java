/*
 * Implements Context by passing module lookups to an injected DeployService and service lookups to
 * the container held by IocContainerHolder. setDeployService must run before getModule or
 * getModules are called, because the field starts out null.
 */
package com.taobao.pandora.service.context;

import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.service.IocContainerHolder;

import java.util.List;

public class ContextImpl implements Context {

	private DeployService deployService;

	@Override
	public Module getModule(String name) {
		return deployService.findModule(name);
	}

	@Override
	public List<Module> getModules() {
		return deployService.listModules();
	}

	@Override
	public <T> T getService(Class<T> clazz) {
		// The container is fetched on every call rather than cached, so each lookup uses whatever
		// IocContainerHolder holds at that moment.
		return IocContainerHolder.getContainer().getComponent(clazz);
	}

	/**
	 * 设置部署服务
	 * 
	 * @param deployService
	 */
	public void setDeployService(DeployService deployService) {
		this.deployService = deployService;
	}
}
