package com.taobao.pandora.pandolet.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法必须要有@Service注解
 * Pandolet的度量方法. 请给其指定metric名称. 方法必须无参数且不能为void. 该方法应当显示调用计数:
 * 
 * <pre>
 * <abbr title="示例片段">示例1：</abbr>
 *   &#064;Metric(name = "add_index")
 * 	 public int addIndex() {
 * 	 	mcounter.addCount();
 * 	 	return 1;
 * 	 }
 * </pre>
 * 
 * 或者通过切面的方式进行计数, 示例如下(假设有addField/modifyField/dropField方法)：
 * 
 * <pre>
 * <abbr title="示例片段">示例2：</abbr>
 * 	&#064;Before(&quot;any(com.taobao.datanode.alibaba.ger.task.InstanceInCluster.addField()) or any(com.taobao.datanode.alibaba.ger.task.InstanceInCluster.modifyField()) or any(com.taobao.datanode.alibaba.ger.task.InstanceInCluster.dropField())&quot;)
 * 	public void countAdvice(JoinPoint p) {
 * 		mcounter.addCount();
 * 	}
 * </pre>
 * 
 * <p/>
 * 
 * <h1>Usage</h1> <abbr title="示例片段">示例1：</abbr>
 * 
 * <pre>
 * &#064;Metric(name = "metric")
 * public int getValue() {
 *     int result = 0;
 *     
 *     //TODO: implements metric logic here
 *     
 *     return result;
 * }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
@Documented
public @interface Metric {

    /**
     * metric的名称
     * 
     * @return metric的名称
     */
    String name();
}
