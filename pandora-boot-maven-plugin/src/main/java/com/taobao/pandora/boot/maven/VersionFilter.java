/*
 * Include/exclude artifact filter that matches on each artifact's base version. The matching rules
 * come from the Maven shared filter superclass.
 */
package com.taobao.pandora.boot.maven;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.shared.artifact.filter.collection.AbstractArtifactFeatureFilter;

/**
 * filter by artifact version
 */
public class VersionFilter extends AbstractArtifactFeatureFilter {

    public VersionFilter(String include, String exclude) {
        super(include, exclude);
    }

    /**
     * The base version keeps a snapshot as X-SNAPSHOT rather than its timestamped form.
     */
    @Override
    protected String getArtifactFeature(Artifact artifact) {
        return artifact.getBaseVersion();
    }
}
