/*
 * Immutable pair of a bundle's id and its deploy folder, as kept by DeployInfoService.
 */
package com.taobao.pandora.framework.core.domain;

import java.io.File;

/**
 * Where an installed bundle is deployed: its id and its folder.
 */
public class DeployInfo {

    private final String id;

    private final File   deployDir;

    public DeployInfo(String id, File deployDir) {
        this.id = id;
        this.deployDir = deployDir;
    }

    public String getId() {
        return id;
    }

    public File getDeployDir() {
        return deployDir;
    }

    @Override
    public String toString() {
        // Calls getAbsolutePath, so a null deployDir makes toString throw NullPointerException.
        return "DeployInfo [id=" + id + ", deployDir=" + deployDir.getAbsolutePath() + "]";
    }
}
