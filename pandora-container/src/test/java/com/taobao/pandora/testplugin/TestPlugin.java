/*
 * Classes packed into each test plugin's jar and wired up by the conf files PandoraContainerTest
 * writes. ProbeService's init stores the Context in Probe's static field and, together with start
 * and stop, appends to Probe.EVENTS. ProbeListener does the same with each event's simple class
 * name. Probe later uses the stored context to find the "echo" pandolet and call its services.
 * Refuser's permitStartup returns false, and Extra only has to appear or not among the exported
 * classes.
 */
package com.taobao.pandora.testplugin;

import com.taobao.pandora.api.annotation.Parameter;
import com.taobao.pandora.api.annotation.Service;
import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.Initializer;
import com.taobao.pandora.api.service.PandoraService;
import com.taobao.pandora.api.service.lifecycle.Event;
import com.taobao.pandora.api.service.lifecycle.LifecycleListener;
import com.taobao.pandora.api.service.pandolet.PandoletConstants;
import com.taobao.pandora.api.service.pandolet.PandoletService;
import com.taobao.pandora.api.service.pandolet.PandoletSupport;
import com.taobao.pandora.common.exception.PandoraException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The classes of the test plugins; PandoraContainerTest packs them into each plugin's lib/.
 */
public class TestPlugin {

    /** Exported by the "probe" plugin: what its service and listener saw, and a pandolet call. */
    public static class Probe {
        /**
         * A copy-on-write list lets the test read and poll it while callbacks add to it, possibly
         * on other threads, without ConcurrentModificationException.
         */
        public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();
        /**
         * Null until ProbeService.init runs, so ask and statusOf throw NullPointerException if
         * called earlier.
         */
        public static Context            context;

        public static String ask(String who) throws PandoraException {
            PandoletService service = context.getService(PandoletService.class);
            // Request: call "hello" with the string parameter "who". The answer is the entity
            // under RESPONSE, e.g. ask("you") gives "hello you".
            return (String) service.findPandolet("probe", "echo")
                .execute(service.createRequestBuilder().call("hello").name("who").stringValue(who).build())
                .getResponseEntity(PandoletConstants.RESPONSE);
        }

        public static int statusOf(String call) throws PandoraException {
            PandoletService service = context.getService(PandoletService.class);
            // A call with no parameters, of which only the status code is returned; the test
            // expects "pair" to give the exec error code.
            return service.findPandolet("probe", "echo").execute(service.createRequestBuilder().call(call).build())
                .getStatusCode();
        }

        public static Class<?> load(String name) throws ClassNotFoundException {
            // Goes through Probe's own loader, so the result shows which loader serves a class the
            // plugin imports.
            return Probe.class.getClassLoader().loadClass(name);
        }
    }

    public static class ProbeService implements PandoraService {
        public void init(Context context) {
            Probe.context = context;
            Probe.EVENTS.add("init");
        }

        public void start(Context context) {
            Probe.EVENTS.add("start");
        }

        public void stop(Context context) {
            Probe.EVENTS.add("stop");
        }

        public String getName() {
            // Returns the name "probe", the same name ask and statusOf pass to findPandolet.
            return "probe";
        }
    }

    public static class ProbeListener implements LifecycleListener {
        public void eventPerformed(Event event) {
            // Records the simple class name, e.g. "AfterApplicationStartEvent".
            Probe.EVENTS.add(event.getClass().getSimpleName());
        }
    }

    public static class EchoPandolet extends PandoletSupport {
        public String getName() {
            // The name findPandolet looks the pandolet up by.
            return "echo";
        }

        @Service
        public String hello(@Parameter(name = "who") String who) {
            return "hello " + who;
        }

        @Service
        public Object[] pair() {
            return new Object[] { "a", "b" };
        }
    }

    public static class Refuser implements Initializer {
        public boolean permitStartup(Context context) {
            // Always refuses; named as the initializer of the plugin "refused".
            return false;
        }
    }

    /** Exported by the plugins that must not be deployed. */
    public static class Extra {
    }
}
