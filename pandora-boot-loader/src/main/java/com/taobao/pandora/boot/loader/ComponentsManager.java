/*
 * Discovers Component implementations through ServiceLoader and drives them through init, start
 * and stop in discovery order. initComponents must run first because it is what fills the list;
 * start and stop called before it iterate an empty list.
 */
package com.taobao.pandora.boot.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

public class ComponentsManager {

    /**
     * Empty until initComponents replaces it, so startComponents and stopComponents do nothing
     * before then.
     */
    private List<Component> components = Collections.emptyList();

    public void initComponents() {
        System.out.println("Init available components");
        this.components = scanForAvailableComponents();
        for (Component component : components) {
            System.out.println("Init component " + component.getName());
            // An exception from one component's init ends the loop and propagates, leaving later
            // components uninitialised.
            component.init();
        }
    }

    public void startComponents() {
        System.out.println("Starting available components");
        for (Component component : components) {
            System.out.println("Start component " + component.getName());
            component.start();
        }
    }

    public void stopComponents() {
        System.out.println("Stopping available components");
        for (Component component : components) {
            System.out.println("Stop component " + component.getName());
            component.stop();
        }
    }

    private List<Component> scanForAvailableComponents() {
        System.out.println("Scanning for available components in the runtime");
        List<Component> availableComponents = new ArrayList<Component>();
        // ServiceLoader.load(Class) uses the thread context class loader, so which providers are
        // found depends on the calling thread.
        ServiceLoader<Component> components = ServiceLoader.load(Component.class);
        for (Component component : components) {
            availableComponents.add(component);
        }
        return availableComponents;
    }

}
