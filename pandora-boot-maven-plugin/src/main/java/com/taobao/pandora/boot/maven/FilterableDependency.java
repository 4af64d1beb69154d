package com.taobao.pandora.boot.maven;

/**
 * A dependency given by groupId and artifactId, as in the plugin's configuration
 */
public abstract class FilterableDependency {

    private String groupId;

    private String artifactId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }
}
