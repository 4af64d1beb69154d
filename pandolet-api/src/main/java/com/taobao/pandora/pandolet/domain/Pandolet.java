package com.taobao.pandora.pandolet.domain;

import java.util.Map;

/**
 * 实现Pandolet功能的接口
 */
public interface Pandolet {

    /**
     * 初始化方法，用于实现读取环境变量，获得配置项等功能
     * 
     * @param config Pandolet配置项容器接口。
     */
    void init(PandoletConfig config);

    /**
     * 由Pandora容器调用的方法的入口方法。该方法中将根据不同的PandoletRequest实现内部方法的分发。
     * 
     * @param request 内含有要调用的方法和方法运行需要的参数
     * @return Pandolet的返回值，将最终呈现给Pandora页面的用户。
     */
    PandoletResponse execute(PandoletRequest request);

    /**
     * Pandolet实现在此处释放资源
     */
    void destroy();

    /**
     * Pandolet的名称. 由实现该接口的类向外提供.
     * 
     * @return Pandolet的名称
     */
    String getName();

    /**
     * 返回本Pandolet提供的所有服务方法. 这些方法必须是源代码中提供{@link com.taobao.pandora.pandolet.annotation.Service Service注解}的方法，亦或者是继承自
     * {@link com.taobao.pandora.pandolet.domain.PandoletSupport}并重写该方法后提供的方法。
     * 
     * @return Pandolet提供的所有服务方法
     */
    String[] getServiceMethods();

    /**
     * 返回本Pandolet提供的所有度量值方法. 这些方法必须是源代码中提供{@link com.taobao.pandora.pandolet.annotation.Metric Metric注解}的方法，亦或者是继承自
     * {@link com.taobao.pandora.pandolet.domain.PandoletSupport}并重写该方法后提供的方法。
     * 
     * @return Pandolet提供的所有度量值方法
     */
    Map<String, String> getMetricMethods();

    /**
     * 返回本Pandolet的<b>健康度</b>方法. 这些方法必须是源代码中提供{@link com.taobao.pandora.pandolet.annotation.Health Health注解}的方法，亦或者是继承自
     * {@link com.taobao.pandora.pandolet.domain.PandoletSupport}并重写该方法后提供的方法。
     * 
     * @return Pandolet的<b>健康度</b>方法
     */
    public String getHealthMethod();
}
