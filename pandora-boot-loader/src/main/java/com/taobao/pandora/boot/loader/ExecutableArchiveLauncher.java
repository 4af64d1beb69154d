/*
 * Launcher base that takes its start class and class path from an archive. getMainClass reads the
 * Start-Class manifest attribute, and getClassPathArchives collects the nested archives the
 * subclass accepts in isNestedArchive, orders them by BOOT-INF/INDEX.LIST, then lets subclasses
 * add or remove entries.
 */
package com.taobao.pandora.boot.loader;

import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.loader.util.UrlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

/**
 * Base class for launchers that can be started with a standard 'java -jar' command.
 */
public abstract class ExecutableArchiveLauncher extends Launcher {

    private final Archive archive;

    /**
     * The archive is built by createArchive; any failure is wrapped as IllegalStateException, so a
     * bad launch fails at construction time.
     */
    public ExecutableArchiveLauncher() {
        try {
            this.archive = createArchive();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    protected ExecutableArchiveLauncher(Archive archive) {
        this.archive = archive;
    }

    protected final Archive getArchive() {
        return this.archive;
    }

    @Override
    protected String getMainClass() throws Exception {
        Manifest manifest = this.archive.getManifest();
        String mainClass = null;
        if (manifest != null) {
            mainClass = manifest.getMainAttributes().getValue("Start-Class");
        }
        // A missing manifest and a manifest without Start-Class both end in this exception.
        if (mainClass == null) {
            throw new IllegalStateException(
                    "No 'Start-Class' manifest entry specified in " + this);
        }
        return mainClass;
    }

    @Override
    protected List<Archive> getClassPathArchives() throws Exception {
        List<Archive> archives = new ArrayList<Archive>(this.archive
                .getNestedArchives(new Archive.EntryFilter() {
                    public boolean matches(Archive.Entry entry) {
                        return isNestedArchive(entry);
                    }
                }));
        // Sorting runs before post-processing, so subclasses receive the list already in index
        // order.
        sortArchivesByIndex(archives);
        postProcessClassPathArchives(archives);
        return archives;
    }

    private void sortArchivesByIndex(List<Archive> archives) throws IOException {
        final Map<String, Integer> orderMap = new HashMap<String, Integer>();
        URL url = getArchive().getResource("BOOT-INF/INDEX.LIST");
        // Without an index file the archives keep the order getNestedArchives returned.
        if (url == null) {
            return;
        }
        int order = 1;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
            String jarName = null;
            while ((jarName = bufferedReader.readLine()) != null) {
                // Duplicate lines keep their first position; lines a.jar, b.jar, a.jar give
                // a.jar=1 and b.jar=2.
                if (!orderMap.containsKey(jarName)) {
                    orderMap.put(jarName, order++);
                }
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        final Map<String, Integer> finalOrderMap = orderMap;
        Collections.sort(archives, new Comparator<Archive>() {

            private int getOrder(Archive a) {
                try {
                    String jarName = UrlUtils.getSuffixFileName(a.getUrl());
                    // An archive whose last path segment is classes gets 0 and sorts ahead of
                    // every indexed jar, since index positions start at 1.
                    if ("classes".equals(jarName)) {
                        return 0;
                    }
                    Integer order = finalOrderMap.get(jarName);
                    if (order == null) {
                        // Jars missing from the index go last; Collections.sort is stable, so they
                        // keep their relative order.
                        return Integer.MAX_VALUE;
                    }
                    return order;
                } catch (MalformedURLException e) {
                    return Integer.MAX_VALUE;
                }
            }

            @Override
            public int compare(Archive a1, Archive a2) {
                // Every order lies between 0 and Integer.MAX_VALUE, so this subtraction cannot
                // overflow.
                return getOrder(a1) - getOrder(a2);
            }
        });
    }

    /**
     * Decides which entries of the archive become class path archives.
     */
    protected abstract boolean isNestedArchive(Archive.Entry entry);

    /**
     * Called to post-process archive entries before they are used. Implementations
     * can add and remove entries.
     *
     * @param archives the archives
     * @throws Exception if the post processing fails
     */
    protected void postProcessClassPathArchives(List<Archive> archives) throws Exception {
    }

}
