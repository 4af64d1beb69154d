/*
 * Keeps one required version per module name. The map is only created on the first add, so the
 * getter returns null until then, and adding a name again replaces its version.
 */
package com.taobao.pandora.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本校验策略
 *
 */
public class DependencePolicy {
    Map<String, String> versionValidations;

    public void addVersionValidation(String moduleName, String version) {
        if (versionValidations == null) {
            versionValidations = new HashMap<String, String>();
        }
        versionValidations.put(moduleName, version);
    }

    public Map<String, String> getVersionValidations() {
        return versionValidations;
    }
}
