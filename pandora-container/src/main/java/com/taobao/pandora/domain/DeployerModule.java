package com.taobao.pandora.domain;

/**
 * 描述：部署器模块的领域模型
 *
 *
 */
public class DeployerModule extends Module {

}
