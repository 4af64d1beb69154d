/*
 * Serializable value holding a module's name, an ok flag and a status text. They are set through
 * setters and printed together by toString.
 */
package com.taobao.pandora.common.domain;

import java.io.Serializable;

/**
 * A module's status, as its CommandProvider reports it.
 */
public class ModuleStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * False until set, so a freshly built ModuleStatus reports not ok.
     */
    private boolean ok;

    private String  status;

    /**
     * Null until set; toString then prints null.
     */
    private String  moduleName;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public String toString() {
        return "ModuleStatus [moduleName=" + moduleName + ", ok=" + ok + ", status=" + status + "]";
    }
}
