package com.taobao.pandora.boot.maven.sar;

import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.loader.archive.ExplodedArchive;
import com.taobao.pandora.loader.archive.JarFileArchive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;

public class SarArtifact extends DefaultArtifact {

    static final String SAR_GROUP_ID       = "com.taobao.pandora";

    static final String SAR_ARTIFACT_ID    = "taobao-hsf.sar";

    static final String SAR_CONTAINER_ARTIFACT_ID    = "taobao-hsf.sar-container";

    static final String SAR__ALL_ARTIFACT_ID    = "taobao-hsf.sar-all";

    static final String SAR_PLUGIN_GROUPID = "com.taobao.pandora.plugin";

    /**
     * Coordinates are fixed to the SAR group and artifact id, with version "DEFAULT", scope
     * runtime and type sar. Only the file and version come from location, and a missing location
     * or version.properties keeps "DEFAULT".
     */
    public SarArtifact(File location) throws IOException {
        super(SAR_GROUP_ID, SAR_ARTIFACT_ID, "DEFAULT", "runtime", "sar", null,
            new DefaultArtifactHandler());
        setFile(location);
        setVersion(location);
    }

    private void setVersion(File location) throws IOException {
        if (!location.exists()) {
            return;
        }
        // A regular file is opened as a jar, and anything else, such as a directory, as an
        // exploded archive.
        Archive archive = (location.isFile() ? new JarFileArchive(location) : new ExplodedArchive(
            location));
        URL url = archive.getResource("version.properties");
        if (url == null) {
            close(archive);
            return;
        }
        Properties properties = new Properties();
        InputStream inputStream = null;
        // The version is taken from the sar key of version.properties, and the stream is closed
        // even if loading fails.
        try {
            inputStream = url.openStream();
            properties.load(inputStream);
            String version = (String) properties.get("sar");
            setVersion(version);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            close(archive);
        }
    }

    /**
     * A sar that is a jar holds its file open until closed.
     */
    private static void close(Archive archive) throws IOException {
        if (archive instanceof JarFileArchive) {
            ((JarFileArchive) archive).getJarFile().close();
        }
    }

}
