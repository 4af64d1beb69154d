/*
 * Maven goal, bound to package, that rewrites the project's built jar into an executable jar with
 * Spring Boot's Repackager. execute first runs the helper's plugin and sar version checks. It then
 * filters the resolved runtime artifacts through the helper's sar exclude filter and hands the
 * survivors to the Repackager as libraries. The nested layout supplies the launcher class name and
 * copies the class files of the pandora-boot-loader dependency to the jar's root. The result
 * replaces the file of the project's own artifact.
 */
package com.taobao.pandora.boot.maven;

import com.taobao.pandora.boot.maven.sar.PandoraMavenHelper;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.artifact.filter.collection.FilterArtifacts;
import org.springframework.boot.loader.tools.CustomLoaderLayout;
import org.springframework.boot.loader.tools.Layouts;
import org.springframework.boot.loader.tools.Libraries;
import org.springframework.boot.loader.tools.Library;
import org.springframework.boot.loader.tools.LibraryCallback;
import org.springframework.boot.loader.tools.LibraryScope;
import org.springframework.boot.loader.tools.LoaderClassesWriter;
import org.springframework.boot.loader.tools.Repackager;

/**
 * Repackages the project's jar into an executable jar: the classes in BOOT-INF/classes, the
 * dependencies but the sar and plugin jars in BOOT-INF/lib, the loader's classes at the root and
 * SarLauncher as Main-Class.
 */
@Mojo(name = "repackage", defaultPhase = LifecyclePhase.PACKAGE, threadSafe = true,
      requiresDependencyResolution = ResolutionScope.RUNTIME)
public class RepackageMojo extends AbstractMojo {

    /**
     * Written as Main-Class by getLauncherClassName; the class itself reaches the jar only by
     * being copied from the loader jar in writeLoadedClasses.
     */
    private static final String LAUNCHER_CLASS = "com.taobao.pandora.boot.loader.SarLauncher";

    /**
     * Injected by Maven; getArtifacts then holds the runtime-scope dependencies resolved because
     * of requiresDependencyResolution.
     */
    @Parameter(defaultValue = "${project}", readonly = true, required = true)
    MavenProject                project;

    /**
     * The application's main class (Start-Class); found among the classes when not set.
     */
    @Parameter
    String                      mainClass;

    /**
     * The pandora plugin jars to keep; when not set, every plugin jar is left out.
     */
    @Parameter
    List<Include>               plugins;

    public void execute() throws MojoExecutionException {
        Set<Artifact> artifacts = project.getArtifacts();
        // Both checks run outside the try, so a failure here, such as the IllegalStateException of
        // an out-of-date plugin, reaches Maven unwrapped and before anything is written.
        PandoraMavenHelper.checkPluginOutOfDate(this, artifacts);
        PandoraMavenHelper.checkSarVersion(artifacts, false, getLog());
        // The project's own jar, which both feeds and receives the repackaging, so the jar must
        // already be built when this goal runs.
        File source = project.getArtifact().getFile();
        try {
            FilterArtifacts filters = new FilterArtifacts();
            filters.setFilters(PandoraMavenHelper.sarExcludeFilter(project, plugins));
            // Kept final so the anonymous Libraries below can iterate it.
            final Set<Artifact> libs = filters.filter(artifacts);
            Repackager repackager = new Repackager(source);
            repackager.setMainClass(mainClass);
            // findLoader runs inside the try, so a missing loader dependency surfaces as a
            // MojoExecutionException wrapping its IllegalStateException.
            repackager.setLayout(new SarLauncherLayout(findLoader(artifacts)));
            repackager.repackage(new Libraries() {
                public void doWithLibraries(LibraryCallback callback) throws IOException {
                    for (Artifact artifact : libs) {
                        // Every kept artifact is passed with COMPILE scope, which puts it under
                        // BOOT-INF/lib whatever its Maven scope was.
                        callback.library(new Library(artifact.getFile(), LibraryScope.COMPILE));
                    }
                }
            });
        } catch (Exception e) {
            // Any failure during filtering, layout or repackaging, checked or runtime, is reported
            // as a build error naming the source jar.
            throw new MojoExecutionException("Unable to repackage " + source, e);
        }
    }

    /**
     * Linear search by groupId and artifactId only; the first match wins and its version is not
     * looked at.
     */
    private static File findLoader(Set<Artifact> artifacts) {
        for (Artifact artifact : artifacts) {
            if ("com.taobao.pandora".equals(artifact.getGroupId())
                && "pandora-boot-loader".equals(artifact.getArtifactId())) {
                return artifact.getFile();
            }
        }
        throw new IllegalStateException("com.taobao.pandora:pandora-boot-loader is not a dependency");
    }

    /**
     * The jar layout with SarLauncher as Main-Class and, at the root, the classes of the loader's
     * jar and of spring-boot-loader, which the loader's archives read with.
     */
    static class SarLauncherLayout extends Layouts.Jar implements CustomLoaderLayout {

        /**
         * The loader jar found by findLoader; it is opened again on each call to
         * writeLoadedClasses.
         */
        private final File loader;

        SarLauncherLayout(File loader) {
            this.loader = loader;
        }

        @Override
        public String getLauncherClassName() {
            return LAUNCHER_CLASS;
        }

        public void writeLoadedClasses(LoaderClassesWriter writer) throws IOException {
            // Spring Boot's bundled loader classes go in first, and the loop then adds the loader
            // jar's classes beside them at the same root.
            writer.writeLoaderClasses();
            JarFile jarFile = new JarFile(loader);
            try {
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    // Only class files are copied, so the loader jar's manifest and other
                    // resources stay out of the executable jar.
                    if (entry.getName().endsWith(".class")) {
                        writer.writeEntry(entry.getName(), jarFile.getInputStream(entry));
                    }
                }
            } finally {
                // Closed in finally so the jar file is released even when writing an entry fails.
                jarFile.close();
            }
        }
    }
}
