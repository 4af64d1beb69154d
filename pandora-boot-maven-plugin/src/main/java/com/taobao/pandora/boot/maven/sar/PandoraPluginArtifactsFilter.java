/*
 * Drops every artifact that PandoraMavenHelper.isPandoraPluginJar accepts. The others go into a
 * new LinkedHashSet, so their order is kept and the given set is not modified.
 */
package com.taobao.pandora.boot.maven.sar;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.shared.artifact.filter.collection.AbstractArtifactsFilter;

/**
 * filter out every pandora plugin jar (see {@link PandoraMavenHelper#isPandoraPluginJar})
 */
public class PandoraPluginArtifactsFilter extends AbstractArtifactsFilter {

    @Override
    public Set<Artifact> filter(Set<Artifact> artifacts) {
        Set<Artifact> result = new LinkedHashSet<Artifact>();
        for (Artifact artifact : artifacts) {
            if (!PandoraMavenHelper.isPandoraPluginJar(artifact)) {
                result.add(artifact);
            }
        }
        return result;
    }
}
