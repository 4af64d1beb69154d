package com.taobao.pandora.framework.plugin;

import com.taobao.pandora.framework.api.Bundle;
import com.taobao.pandora.framework.api.BundleEvent;
import com.taobao.pandora.framework.api.BundleListener;
import com.taobao.pandora.framework.api.FrameworkContext;
import com.taobao.pandora.framework.api.FrameworkException;
import com.taobao.pandora.framework.api.ServiceReference;
import com.taobao.pandora.framework.api.launch.Framework;
import com.taobao.pandora.framework.api.launch.FrameworkConfig;
import com.taobao.pandora.framework.delegate.PandoraFrameworkFactoryDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The application (its class file alone in the application's loader, which serves the classes the
 * container exports): starts a framework and works with a bundle folder.
 */
public class BundleApp implements BundleListener {

    /** "TYPE bundle-id" of each event the listener got */
    public static final List<String> EVENTS = new Vector<String>();

    /** with a context, the listener adds a recording one to it instead of recording */
    private final FrameworkContext context;

    public BundleApp(FrameworkContext context) {
        this.context = context;
    }

    public void bundleChanged(BundleEvent event) {
        if (context != null) {
            context.addBundleListener(new BundleApp(null));
        } else {
            EVENTS.add(event.getType() + " " + event.getBundle().getId());
        }
    }

    static FrameworkContext start() throws Exception {
        FrameworkConfig config = new FrameworkConfig();
        config.setAppClassLoader(BundleApp.class.getClassLoader());
        Framework framework = new PandoraFrameworkFactoryDelegate().newFramework(config);
        framework.start();
        return framework.getContext();
    }

    public static void install(String location) throws Exception {
        start().installBundle(location).start();
    }

    /**
     * What the application sees, step by step, of a bundle installed, started and uninstalled,
     * and of a missing folder.
     */
    public static List<String> run(String location, String missing) throws Exception {
        List<String> seen = new ArrayList<String>();
        FrameworkContext context = start();
        // one that adds a listener while an event is dispatched, ahead of the one that records
        context.addBundleListener(new BundleApp(context));
        context.addBundleListener(new BundleApp(null));
        Bundle bundle = context.installBundle(new File(location).toURI());
        seen.add(bundle.getId() + " " + bundle.getVersion() + " " + bundle.getState());
        bundle.start();
        seen.add(bundle.getState() + " " + context.getBundles().length);
        List<ServiceReference<Object>> refs = context.getService("test.hooks");
        Object activator = refs.get(0).getService();
        seen.add(refs.get(0).getMetadata().getName() + " " + (activator.getClass().getClassLoader() == bundle
            .getClassLoader()));
        context.unInstallBundle(bundle);
        seen.add(bundle.getState() + " " + context.getService("test.hooks").size() + " " + context.getBundles().length);
        seen.add(activator.toString());
        try {
            context.installBundle(missing);
        } catch (FrameworkException e) {
            seen.add(e.getMessage());
        }
        return seen;
    }
}
