/*
 * Prints an ASCII-art banner with the boot version to the given stream, framed by blank lines.
 */
package com.taobao.pandora.boot;

import java.io.PrintStream;

/**
 * The banner printed when the container starts, with the boot version.
 */
public class PandoraBootBanner {

    public static void printBanner(PrintStream out) {
        String version = PandoraBootVersion.getVersion();
        out.println();
        out.println("  ____              _   ");
        out.println(" | __ )  ___   ___ | |_ ");
        out.println(" |  _ \\ / _ \\ / _ \\| __|");
        out.println(" | |_) | (_) | (_) | |_ ");
        out.println(" |____/ \\___/ \\___/ \\__|");
        // A null version prints as "unknown" rather than "null".
        out.println(" :: boot ::  (v" + (version != null ? version : "unknown") + ")");
        out.println();
    }
}
