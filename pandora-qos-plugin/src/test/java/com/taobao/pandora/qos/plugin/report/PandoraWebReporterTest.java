/*
 * Checks what a version report looks like when it reaches the web console. The first test points
 * pandora.web.domain at a stub console whose port is read back with getPort. It then asserts that
 * the single recorded query arrives form-encoded: "my app&x=1" arrives as "my+app%26x%3D1" and the
 * plugin entry arrives as "pandora-qos-service%3D%3D2.1.0". The second test sets a blank domain
 * and records every URI the JVM-wide ProxySelector is asked about. An empty record shows that no
 * connection was attempted.
 */
package com.taobao.pandora.qos.plugin.report;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import stub.webconsole.WebConsole;

/**
 * The version report as the web console (its stand-in on this machine) receives it.
 */
public class PandoraWebReporterTest {

    /**
     * System properties live for the whole JVM, so the domain set by one test would otherwise
     * still be read by the next one.
     */
    @After
    public void clearDomain() {
        System.clearProperty("pandora.web.domain");
    }

    @Test
    public void queryValuesAreEncoded() throws Exception {
        WebConsole console = new WebConsole(0);
        try {
            // The domain is given without a trailing slash, and the console records only the query
            // part.
            System.setProperty("pandora.web.domain", "http://127.0.0.1:" + console.getPort());
            PandoraWebReporter.report(message("my app&x=1"));
            // Parameters are expected in this order: sar, pandora, host, ip, port, appname, then
            // plugins. The "==" between plugin name and version encodes to %3D%3D.
            assertEquals(Collections.singletonList("sar=1.0&pandora=2.1.0&host=PANDORABOOT&ip=10.0.0.1&port=12201"
                + "&appname=my+app%26x%3D1&plugins=pandora-qos-service%3D%3D2.1.0"), console.getReports());
        } finally {
            // Stopped in finally so the stub's port is released even when the assertion fails.
            console.stop();
        }
    }

    @Test
    public void blankDomainTurnsReportingOff() {
        final List<URI> asked = new ArrayList<URI>();
        // Kept so the JVM-wide default can be put back at the end.
        ProxySelector selector = ProxySelector.getDefault();
        // every HTTP connection asks the proxy selector first; the proxy given is a closed local port
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            // A single space counts as blank, and report is expected to return before opening any
            // connection.
            System.setProperty("pandora.web.domain", " ");
            PandoraWebReporter.report(message("app"));
            // Any URL connection would have called select first, so an empty list means none was
            // made.
            assertEquals(Collections.emptyList(), asked);
        } finally {
            ProxySelector.setDefault(selector);
        }
    }

    /**
     * Fixed values keep the expected query exact, and a one-entry plugin map gives a fixed
     * iteration order.
     */
    private static ReportMessage message(String appName) {
        ReportMessage message = new ReportMessage();
        message.setSar("1.0");
        message.setPandora("2.1.0");
        message.setHostType("PANDORABOOT");
        message.setLocalHost("10.0.0.1");
        message.setQosPort(12201);
        message.setAppName(appName);
        message.setPlugins(Collections.singletonMap("pandora-qos-service", "2.1.0"));
        return message;
    }
}
