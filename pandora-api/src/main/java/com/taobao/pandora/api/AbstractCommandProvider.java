/*
 * Turns the public methods of named command invokers into text commands that are called by name
 * with string arguments, and builds help text that lists them. The constructor runs init once,
 * recording each invoker's public methods that start with an underscore and return String. Both
 * invoke overloads look commands up in that record, convert arguments with resolveParam and call
 * the method reflectively.
 */
package com.taobao.pandora.api;

import com.taobao.pandora.api.annotation.Parameter;
import com.taobao.pandora.common.exception.PandoraRuntimeException;
import com.taobao.pandora.util.HelpPrintUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 命令提供者的抽象
 * <p/>
 * 子类需要覆盖以下方法
 * <li>{@link #getInvokers()} 返回实现的每种调用者</li>
 * <li>{@link #_status()} 返回自己的状态</li>
 * <p/>
 * 调用者中以_开头且返回String的public方法会被作为命令方法，
 * 参数按{@link Parameter}注解的名称或按位置传入
 */
public abstract class AbstractCommandProvider implements CommandProvider {

	/**
	 * 提供的命令调用者列表
	 * @return
	 */
	protected Map<String, CommandInvoker> getInvokers() {
		// The default has no invokers, so init records nothing and every invoke call fails its
		// lookup; subclasses return invokers keyed by the name passed to invoke.
		return new HashMap<String, CommandInvoker>();
	}

	/**
	 * Maps invoker name to method name to method. Names keep their leading underscore, so a method
	 * _foo is found only when the command is "_foo".
	 */
	private Map<String, Map<String, Method>> invokerMethods = new HashMap<String, Map<String, Method>>();

	private AtomicBoolean inited = new AtomicBoolean(false);

	protected AbstractCommandProvider(){
		init();
	}

	@Override
	public String getHelp() {
		// Provider rows come first with the column titles, then invoker rows without titles, then
		// the usage lines.
		StringBuilder sb = new StringBuilder(getCommandProviderHelp()+getCommandInvokerHelp());
		sb.append("example: http://host:port/[module]/(invoker/)cmd(?k1=v1&k2=v2)\n");
		sb.append("         module: Pandora ModuleName, such as 'hsf', 'monitor'.\n");
        sb.append("         invoker: CommandInvoker Name, such as 'classloader', 'thread' for module with name 'monitor'.\n");
        sb.append("         cmd: Command Name, such as 'help'.\n");
		return sb.toString();
	}

	@Override
	@Deprecated
	public String getHelp(String appname) {
		return "Deprecated";
	}

	protected String getCommandProviderHelp(){
		// Uses column width 32 with top rule, title row and parameter column; the invoker rows
		// appended after it share this header.
		return HelpPrintUtils.formate(this, 32,true, true,true);
	}

	protected String getCommandInvokerHelp(){
		StringBuilder content = new StringBuilder();
		for(CommandInvoker cmdInvoker : getInvokers().values()){
			// Invoker rows skip the header so they continue the provider's table; each command
			// block already ends with its own rule.
			content.append(HelpPrintUtils.formate(cmdInvoker, 32 , false, false, true));
		}
		content.append("\n");
		return content.toString();
	}

	private void init() {
		// The plain get skips the CAS once initialised, and compareAndSet lets only one caller run
		// the scan.
		if (!inited.get() && inited.compareAndSet(false, true)) {
			for (Map.Entry<String, CommandInvoker> entry : getInvokers().entrySet()) {
				Map<String, Method> methods = invokerMethods.get(entry.getKey());
				if (methods == null) {
					methods = new HashMap<String, Method>();
					invokerMethods.put(entry.getKey(), methods);
				}
				// getMethods yields public methods of the runtime class, inherited ones included;
				// overloads share a name, so only one of them stays in the map.
				for (Method m : entry.getValue().getClass().getMethods()) {
					if (m.getName().startsWith("_") && m.getReturnType() == String.class) {
						methods.put(m.getName(), m);
					}
				}
			}
		}
	}

    public final String invoke(String invokerName, String command, Map<String, String> params) {
        // A null argument or an unknown invoker is thrown, while failures inside the command come
        // back as text.
        if (invokerName == null || command == null || getInvokers().get(invokerName) == null) {
            throw new PandoraRuntimeException("[Pandora]Not implement method.");
        }

        CommandInvoker cmdInvoker = getInvokers().get(invokerName);
		Method cmd = invokerMethods.get(invokerName).get(command);
		if (cmd == null) {
			throw new PandoraRuntimeException("[Pandora]Not implement method.");
		}
		try {
			Class<?>[] paramTypes = cmd.getParameterTypes();
			Annotation[][] annos = cmd.getParameterAnnotations();
			Object result;
			if (paramTypes == null || paramTypes.length == 0) {
				result = cmd.invoke(cmdInvoker, (Object[]) null);
			} else {
				Object[] objs = new Object[paramTypes.length];
				for (int i = 0; i < objs.length; i++) {
					String p = null;
					// Each argument is looked up by its @Parameter name; unannotated parameters or
					// a null map get null, which resolveParam turns into a default.
					if (params != null && i < annos.length) {
						Annotation[] as = annos[i];
						if (as != null) {
							for (Annotation a : as) {
								if (a instanceof Parameter) {
									Parameter ap = (Parameter) a;
									p = params.get(ap.name());
								} 
							}
						}
					}
					objs[i] = resolveParam(paramTypes[i], p);
				}
				result = cmd.invoke(cmdInvoker, objs);
			}
			return result.toString();
		} catch (Exception e) {
			return e.toString();
		}
	}

	public final String invoke(String invokerName, String command, List<String> params) {
		if (invokerName == null || command == null || getInvokers().get(invokerName) == null) {
			throw new PandoraRuntimeException("[Pandora]Not implement method.");
		}

		CommandInvoker cmdInvoker = getInvokers().get(invokerName);
		Method cmd = invokerMethods.get(invokerName).get(command);
		if (cmd == null) {
			throw new PandoraRuntimeException("[Pandora]Not implement method.");
		}
		try {
			Class<?>[] paramTypes = cmd.getParameterTypes();
			Object result;
			if (paramTypes == null || paramTypes.length == 0) {
				result = cmd.invoke(cmdInvoker, (Object[]) null);
			} else {
				Object[] objs = new Object[paramTypes.length];
				for (int i = 0; i < objs.length; i++) {
					String p = null;
					// Arguments bind by position: missing trailing values become defaults and
					// extra entries are ignored, e.g. ["5"] for (int, String) gives 5 and null.
					if (params != null && i < params.size()) {
						p = params.get(i);
					}
					objs[i] = resolveParam(paramTypes[i], p);
				}
				result = cmd.invoke(cmdInvoker, objs);
			}
			return result.toString();
		} catch (Exception e) {
			return e.toString();
		}
	}

	/**
	 * A null value gives Integer 0 for int, long, float and double, which Method.invoke widens,
	 * false for boolean and null otherwise. Unlisted types also yield null. Boolean.valueOf is
	 * true only for "true" in any case, so "yes" gives false.
	 */
	private Object resolveParam(Class<?> type, String value) {
		if (value == null) {
			if (type == int.class || type == long.class || type == float.class || type == double.class) {
				return 0;
			} else if (type == boolean.class) {
				return false;
			} else {
				return null;
			}
		} else if (type == String.class) {
			return value;
		} else if (type == int.class || type == Integer.class) {
			return Integer.parseInt(value);
		} else if (type == long.class || type == Long.class) {
			return Long.parseLong(value);
		} else if (type == float.class || type == Float.class) {
			return Float.parseFloat(value);
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(value);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(value);
		}
		return null;
	}

}
