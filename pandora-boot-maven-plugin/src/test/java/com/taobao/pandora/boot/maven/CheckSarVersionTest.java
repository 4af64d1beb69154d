/*
 * Starts a stub web console answering sar expiry times from a properties file and points
 * pandora.web.domain at it. It then counts the warnings checkSarVersion logs for an expired
 * version, one expiring soon, one far off and one the console does not know. Both system
 * properties are cleared after each test, so later tests see no console.
 */
package com.taobao.pandora.boot.maven;

import static org.junit.Assert.assertEquals;

import com.taobao.pandora.boot.maven.sar.PandoraMavenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.webconsole.WebConsole;

public class CheckSarVersionTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void clear() {
        System.clearProperty("webconsole.sars");
        System.clearProperty("pandora.web.domain");
    }

    @Test
    public void warnsWhenTheConsoleAnswersExpiredOrExpiringWithin15Days() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One day in milliseconds. The versions expire one day ago, in ten days and in thirty
        // days, on either side of the fifteen-day window the test name states.
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        Properties sars = new Properties();
        sars.setProperty("1.0", format.format(new Date(now - day)));
        sars.setProperty("2.0", format.format(new Date(now + 10 * day)));
        sars.setProperty("3.0", format.format(new Date(now + 30 * day)));
        File file = temp.newFile();
        FileOutputStream out = new FileOutputStream(file);
        sars.store(out, null);
        out.close();
        // The stub is given the file through webconsole.sars, set before the console is created.
        System.setProperty("webconsole.sars", file.getPath());
        WebConsole console = new WebConsole(0);
        // The domain is built from the port the console reports, so each query in warnings goes to
        // this stub.
        System.setProperty("pandora.web.domain", "http://127.0.0.1:" + console.getPort());
        try {
            // For the expired version the check logs two warnings; for the one ten days out, one;
            // for the one thirty days out, none.
            assertEquals(2, warnings("1.0").size());
            assertEquals(1, warnings("2.0").size());
            assertEquals(0, warnings("3.0").size());
            // 9.9 is not in the file, so no sar info comes back and the first warning reports the
            // failed query with its version.
            assertEquals("Can not query sar info from pandora-web server! sarVersion: 9.9", warnings("9.9").get(0));
        } finally {
            // Stopped in finally so a failed assertion does not leave the console running.
            console.stop();
        }
    }

    /**
     * Collects every text checkSarVersion passes to warn for a single taobao-hsf.sar artifact of
     * the given version; that artifact has a null file.
     */
    private static List<String> warnings(String sarVersion) throws Exception {
        final List<String> warnings = new ArrayList<String>();
        PandoraMavenHelper.checkSarVersion(Collections.singleton(RepackageMojoTest.artifact("com.taobao.pandora",
            "taobao-hsf.sar", sarVersion, null)), false, new SystemStreamLog() {
            @Override
            public void warn(CharSequence content) {
                warnings.add(content.toString());
            }
        });
        return warnings;
    }
}
