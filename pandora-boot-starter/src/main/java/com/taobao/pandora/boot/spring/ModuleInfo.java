/*
 * Plain mutable holder for one module's name, version, priority, state and deploy time, filled
 * through setters and read through getters with no checks. Any field left unset stays null.
 */
package com.taobao.pandora.boot.spring;

import java.util.Date;

/**
 * A deployed module of the container, as PandoraUtils reads it.
 */
public class ModuleInfo {
    private String name;
    private String version;
    /**
     * Kept as text here, so any string is accepted and no number parsing happens.
     */
    private String priority;
    private String moduleState;
    private Date deployTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getModuleState() {
        return moduleState;
    }

    public void setModuleState(String moduleState) {
        this.moduleState = moduleState;
    }

    public Date getDeployTime() {
        return deployTime;
    }

    /**
     * The Date is stored as passed, so a caller that changes it later changes this object too.
     */
    public void setDeployTime(Date deployTime) {
        this.deployTime = deployTime;
    }
}
