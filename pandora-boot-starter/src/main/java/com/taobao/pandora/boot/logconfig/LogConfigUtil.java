/*
 * Sets up and tears down logging systems from the log* keys in META-INF/logconfig.properties on
 * the context class loader. The ClassLoader overloads load LogConfigRunnable through the given
 * loader and run it on a new thread whose context loader is that loader. They then block on a
 * latch until the runnable has called the no-argument init or destory method, so resource lookups
 * happen against that loader. Init stores the chosen configurators in a static array that destory
 * later shuts down.
 */
package com.taobao.pandora.boot.logconfig;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * 根据 META-INF/logconfig.properties 初始化 log 系统
 * <ol>
 * <li>自动识别log配置文件</li>
 * <li>log配置文件可以自定义位置</li>
 * <li>log的默认配置可以选择开启或者关闭</li>
 * </ol>
 */
public class LogConfigUtil {
	private static final String LOG_DEFAULT_CONFIGURATION = "logDefaultConfiguration";
	private static final String LOG_CONFIGURATION = "logConfiguration";
	private static final String LOG_SYSTEM = "logSystem";
	private static final String LOG_PREFIX = "log";
	private static final String LOG_PROPERTIES = "META-INF/logconfig.properties";
	/**
	 * Null until initLoggingSystem runs; destoryLoggingSystem does nothing while it is null or
	 * empty.
	 */
	private static LogConfigurator[] logConfigurators;

	/**
	 * When Spring Boot's annotation class is visible, the progress messages are suppressed, but
	 * the default-configuration notice still prints.
	 */
	private static final boolean EXIST_SPRINGBOOT =
			LogConfigUtil.class.getClassLoader().getResource(
					"org/springframework/boot/autoconfigure/SpringBootApplication.class")
					!= null;

	public static void initLoggingSystem(ClassLoader classLoader) {
		loggerAction(classLoader, "init");
	}

	public static void destoryLoggingSystem(ClassLoader classLoader){
		loggerAction(classLoader, "destory");
	}

	/**
	 * Because the runnable is loaded by name through classLoader, its calls into LogConfigUtil
	 * resolve in that loader.
	 */
	private static void loggerAction(ClassLoader classLoader, String action){
		try {
			// A count of one matches the single countDown in the runnable's finally block.
			CountDownLatch latch = new CountDownLatch(1);
			Class<?> clazz = classLoader
					.loadClass("com.taobao.pandora.boot.logconfig.LogConfigRunnable");
			Constructor<?> constructor = clazz.getConstructor(new Class[] {
					CountDownLatch.class, String.class });
			Object object = constructor.newInstance(new Object[] { latch, action });
			Thread thread = new Thread((Runnable) object);
			thread.setContextClassLoader(classLoader);
			thread.start();
			latch.await();
		} catch (Throwable e) {
			// Any failure, such as a missing class or an interrupted wait, is only printed, and
			// the caller never sees it.
			e.printStackTrace();
		}
	}


	public static void initLoggingSystem() {
		// The get* helpers below remove their keys from this mutable map, so only the remaining
		// log* entries reach the configurators.
		Map<String, String> params = getLogInitParams();
		
		// With no logSystem key this array is empty, and nothing is configured.
		String[] logSystems = getLogSystems(params);
		boolean logDefaultConfiguration = getLogDefaultConfiguration(params);			
		logConfigurators = LogConfigurator.getConfigurators(logSystems);
		for (LogConfigurator logConfigurator : logConfigurators) {
			String logSystem = logConfigurator.getLogSystem();
			
			// The first pass removes logConfiguration from params, so only the first configurator
			// can use a custom path. Later ones fall back to META-INF/<logSystem>.xml.
			String logConfiguration = getLogConfiguration(params,logSystem);

			if (!EXIST_SPRINGBOOT) {
	            System.out.println(String.format("[Pandora Boot] Try to find %s system config file.", logSystem));
	        }
			
			URL logConfigurationResource = null;
	        try {
	        	// A failing lookup is treated the same as a missing file.
	        	logConfigurationResource = Thread.currentThread().getContextClassLoader().getResource(logConfiguration);
	        } catch (Exception e) {
	        	// ignore
	        }

			if (logConfigurationResource == null) {
			    if (logDefaultConfiguration == true) {
			        System.out.println(String.format("[Pandora Boot] Could not find %s configuration file \"%s\" in classpath.  Using default configurations.", logSystem, logConfiguration));
			        logConfigurator.configureDefault();
			    } else if (!EXIST_SPRINGBOOT){
			        System.out.println(String.format("[Pandora Boot] Did not find %s system config file, skip.", logSystem));
			    }
			} else {			
				// The remaining params are laid over the configurator's defaults, so values from
				// logconfig.properties win on matching keys.
				Map<String, String> props = logConfigurator.getDefaultProperties();
				props.putAll(params);
				logConfigurator.configure(logConfigurationResource, props);
			}
		}
	}

	public static void destoryLoggingSystem(){
		if (logConfigurators != null && logConfigurators.length > 0) {
			 System.out.println("[Pandora Boot] Shutting down log system");
			for (LogConfigurator logConfigurator : logConfigurators) {
                    logConfigurator.shutdown();
				}
			}
	 	}
	
	private static boolean getLogDefaultConfiguration(Map<String, String> params){
		// Only a case-insensitive "true" enables defaults; a missing key or any other value gives
		// false.
		String logDefaultConfiguration = params.remove(LOG_DEFAULT_CONFIGURATION);
		if ("true".equalsIgnoreCase(logDefaultConfiguration)) {
			return true;
		}
		return false;
	}
	
	private static String getLogConfiguration(Map<String, String> params,String logSystem){
		String logConfiguration = params.remove(LOG_CONFIGURATION);
		if (logConfiguration == null) {
			// For example, logSystem "logback" gives "META-INF/logback.xml".
			logConfiguration = "META-INF/" + logSystem + ".xml";
		}
		return logConfiguration;
	}
	
	private static String[] getLogSystems(Map<String, String> params){
		String logSystem = params.remove(LOG_SYSTEM);
		if (logSystem == null) {
			return new String[] {};
		}
		// Splits on runs of commas and whitespace, so "log4j, logback" gives ["log4j", "logback"].
		// A leading separator yields an empty first entry.
		return logSystem.split("(,|\\s)+");
	}
	
	private static Map<String, String> getLogInitParams(){
		Map<String, String> params = new HashMap<String, String>();
		
		InputStream is = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(LOG_PROPERTIES);
		// A missing or unreadable file gives empty params, which means no log systems are
		// configured.
		if (is == null) {
			return params;
		}
		Properties properties = new Properties();
		try {
			properties.load(is);
		} catch (IOException ioe) {
			return params;
		} finally {
			try {
				is.close();
			} catch (IOException ignore) {
			}
		}
		Enumeration<?> i = properties.propertyNames();
		while (i.hasMoreElements()) {
			String name = (String) i.nextElement();
			// The prefix test keeps the control keys logSystem, logConfiguration and
			// logDefaultConfiguration too; the helpers strip them later.
			if (name != null && name.startsWith(LOG_PREFIX)) {
				String value = trimToNull(properties.get(name));
				if (value != null) {
					params.put(name, value);
				}
			}
		}
		return params;
	}
	
	/**
	 * Non-String values and values that are blank after trimming both become null, so they are
	 * left out of params.
	 */
	protected static String trimToNull(Object str) {
		if(!(str instanceof String)) {
			return null;
		}
		String result = ((String) str).trim();
		if (result == null || result.length() == 0)
			return null;
		return result;
	}

}
