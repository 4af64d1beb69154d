/*
 * Looks up the implementation version recorded for this class's package.
 */
package com.taobao.pandora.boot;

public final class PandoraBootVersion {

    private PandoraBootVersion() {

    }

    public static String getVersion() {
        Package pkg = PandoraBootVersion.class.getPackage();
        // Returns null if there is no package or no version attribute.
        return (pkg != null ? pkg.getImplementationVersion() : null);
    }
}
