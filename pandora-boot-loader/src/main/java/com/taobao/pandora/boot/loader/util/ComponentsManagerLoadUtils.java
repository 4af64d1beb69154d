/*
 * Drives a ComponentsManager loaded through a given class loader. Its class may differ from the
 * one this code links against, so the init, start and stop methods are looked up by name and
 * invoked reflectively. Failures are swallowed: getInstance then returns null, and each lifecycle
 * method does nothing on null.
 */
package com.taobao.pandora.boot.loader.util;

import com.taobao.pandora.boot.loader.ComponentsManager;

import java.lang.reflect.Method;

public class ComponentsManagerLoadUtils {

  public static Object getInstance(ClassLoader classLoader) {
    Class<?> componentManagerClass = null;
    Object componentManager = null;

    try {
      componentManagerClass = classLoader.loadClass(ComponentsManager.class.getName());
      // Needs a public no-argument constructor; otherwise the exception is swallowed and null is
      // returned.
      componentManager = componentManagerClass.newInstance();
    } catch (Exception e) {

    }
    return componentManager;
  }

  public static void initComponentsManager(Object componentManager) {
    if (componentManager != null) {
      Method init = null;
      try {
        init = componentManager.getClass().getMethod("initComponents");
        init.invoke(componentManager);
      } catch (Exception e) {
      }
    }
  }

  public static void startComponentsManager(Object componentManager) {
    if (componentManager != null) {
      try {
        Method start = componentManager.getClass().getMethod("startComponents");
        start.invoke(componentManager);
      } catch (Exception e) {
      }
    }
  }

  public static void stopComponentsManager(Object componentManager) {
    if (componentManager != null) {
      try {
        Method stop = componentManager.getClass().getMethod("stopComponents");
        stop.invoke(componentManager);
      } catch (Exception e) {
      }
    }
  }
}
