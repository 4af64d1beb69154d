/*
 * Removes from a Maven artifact set every artifact whose groupId and artifactId both equal those
 * of the configured Exclude. The rest are kept in their iteration order, and versions are never
 * compared.
 */
package com.taobao.pandora.boot.maven;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.shared.artifact.filter.collection.AbstractArtifactsFilter;

/**
 * filter out the artifacts matching an {@link Exclude} by groupId and artifactId
 */
public class ExcludeFilter extends AbstractArtifactsFilter {

    private final Exclude exclude;

    public ExcludeFilter(Exclude exclude) {
        this.exclude = exclude;
    }

    @Override
    public Set<Artifact> filter(Set<Artifact> artifacts) {
        Set<Artifact> result = new LinkedHashSet<Artifact>();
        for (Artifact artifact : artifacts) {
            // An artifact is kept as soon as either id differs. The Exclude's ids must be
            // non-null, or equals throws NullPointerException.
            if (!exclude.getGroupId().equals(artifact.getGroupId())
                || !exclude.getArtifactId().equals(artifact.getArtifactId())) {
                result.add(artifact);
            }
        }
        return result;
    }
}
