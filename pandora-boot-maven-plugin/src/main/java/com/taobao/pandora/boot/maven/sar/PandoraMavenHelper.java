/*
 * Static checks and filter builders used while repackaging. It warns when the sar version found
 * among the artifacts is expired or close to expiry, according to a remote lookup. It fails when
 * the plugin's own version is older than the loader's. It also builds exclude filters that keep
 * sar artifacts and unlisted pandora plugin jars out, as lists the caller applies. No state is
 * kept between calls.
 */
package com.taobao.pandora.boot.maven.sar;

import com.taobao.pandora.boot.loader.util.AnsiLog;
import com.taobao.pandora.boot.loader.util.StringUtils;
import com.taobao.pandora.boot.maven.Exclude;
import com.taobao.pandora.boot.maven.ExcludeFilter;
import com.taobao.pandora.boot.maven.Include;
import com.taobao.pandora.boot.maven.RepackageMojo;
import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.loader.util.ArchiveUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.artifact.filter.collection.ArtifactsFilter;

public class PandoraMavenHelper {

    /**
     * Every outcome shown here is a warning. No sar artifact, a failed lookup or an unknown expiry
     * simply returns, and an expired sar is logged both to the Maven log and to the ANSI console.
     */
    public static void checkSarVersion(Set<Artifact> artifacts, boolean allowExpiredSar, Log log)
                                                                                                 throws MojoExecutionException {
        String sarVersion = findSarVersion(artifacts);
        if (StringUtils.isEmpty(sarVersion)) {
            return;
        }
        ScmSar scmSar = PandoraWebHelper.querySarInfo(sarVersion);
        // A null result or a null expiry flag means the server answer can't be used, so the check
        // ends with a warning instead of failing the build.
        if (scmSar == null || scmSar.getIsExpired() == null) {
            log.warn("Can not query sar info from pandora-web server! sarVersion: " + sarVersion);
            return;
        }

        if (scmSar.getIsExpired()) {
            String msg = "SAR "
                         + sarVersion
                         + ", please upgrade it. IS OUT OF DATE, visit http://gitlab.example/pandora-boot/wikis/changelog to find the recommended version.";
            log.warn(msg);
            AnsiLog.error(msg);
        }
        //查询过期天数 小于15天报warn
        if (apartExpiredDays(scmSar, log) < 15) {
            String msg = "SAR " + sarVersion + " will be expired at " + scmSar.getGmtExpired()
                         + ", please upgrade it. visit http://gitlab.example/pandora-boot/wikis/changelog to find the recommended version.";
            log.warn(msg);
            AnsiLog.error(msg);
        }
        return;

    }

    /**
     * Throws IllegalStateException only when the plugin version is strictly lower than the loader
     * version. A newer plugin, equal versions or a missing version pass.
     */
    public static void checkPluginOutOfDate(RepackageMojo mojo, Set<Artifact> artifacts) {
        String pluginVersion = findPandoraBootPluginVersion(mojo);
        String loaderVersion = findPandoraBootLoaderVersion(artifacts);
        if (pluginVersion == null || loaderVersion == null) {
            return;
        }
        // Uses Maven version ordering, not string order: plugin 2.1.9 against loader 2.1.10
        // compares lower and fails.
        if (new DefaultArtifactVersion(pluginVersion)
            .compareTo(new DefaultArtifactVersion(loaderVersion)) < 0) {
            String messageTemplate = "pandora-boot-maven-plugin version: %s, pandora-boot-loader version: %s. Their version numbers do not match. Please check pom.xml to make sure pandora-boot-loader and pandora-boot-maven-plugin have the same version numbers";
            String msg = String.format(messageTemplate, pluginVersion, loaderVersion);
            AnsiLog.error(msg);
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Plugin filters come first, then three fixed excludes for the sar-container, sar and sar-all
     * artifacts under the sar group id.
     */
    public static List<ArtifactsFilter> sarExcludeFilter(MavenProject project, List<Include> plugins) {
        List<ArtifactsFilter> filters = new ArrayList<ArtifactsFilter>();
        filters.addAll(pluginExcludeFilter(project, plugins));
        filters.add(generateExcludeFilter(SarArtifact.SAR_GROUP_ID,
            SarArtifact.SAR_CONTAINER_ARTIFACT_ID));
        filters.add(generateExcludeFilter(SarArtifact.SAR_GROUP_ID, SarArtifact.SAR_ARTIFACT_ID));
        filters.add(generateExcludeFilter(SarArtifact.SAR_GROUP_ID, SarArtifact.SAR__ALL_ARTIFACT_ID));
        return filters;
    }

    private static ExcludeFilter generateExcludeFilter(String groupId, String artifactId) {
        Exclude exclude = new Exclude();
        exclude.setGroupId(groupId);
        exclude.setArtifactId(artifactId);
        return new ExcludeFilter(exclude);
    }

    /**
     * A match needs both group id and artifact id to be equal. Include entries must have non-null
     * ids, since equals is called on them.
     */
    private static boolean shouldInclude(Artifact artifact, List<Include> plugins) {
        boolean found = false;
        for (Include include : plugins) {
            if (include.getArtifactId().equals(artifact.getArtifactId())
                && include.getGroupId().equals(artifact.getGroupId())) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * With a plugin list, each artifact in the plugin group that isn't listed and is a real
     * pandora plugin jar gets its own exclude filter, and listed ones are kept. An empty list
     * excludes every plugin jar found. A null list uses one PandoraPluginArtifactsFilter instead.
     */
    private static List<ArtifactsFilter> pluginExcludeFilter(MavenProject project,
                                                             List<Include> plugins) {
        List<ArtifactsFilter> filters = new ArrayList<ArtifactsFilter>();
        Set<Artifact> artifacts = project.getArtifacts();

        if (plugins != null) {
            for (Artifact artifact : artifacts) {
                if (artifact.getGroupId().equals(SarArtifact.SAR_PLUGIN_GROUPID)) {
                    if (shouldInclude(artifact, plugins)) {
                        continue;
                    }
                    if (!isPandoraPluginJar(artifact)) {
                        continue;
                    }
                    filters.add(generateExcludeFilter(artifact.getGroupId(),
                        artifact.getArtifactId()));
                }
            }
        } else {
            filters.add(new PandoraPluginArtifactsFilter());
        }
        return filters;
    }

    /**
     * True only for a plugin-group artifact with a resolved file whose archive holds the
     * plugin.guide.properties resource. A missing file or an I/O error gives false.
     */
    public static boolean isPandoraPluginJar(Artifact artifact) {
        if (artifact.getGroupId().equals(SarArtifact.SAR_PLUGIN_GROUPID)) {
            File file = artifact.getFile();
            if (file == null) {
                return false;
            }
            try {
                Archive archive = ArchiveUtils.createArchiveFromUrl(file.toURI().toURL());
                URL resource = archive.getResource("com/taobao/pandora/plugin.guide.properties");
                if (resource == null) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns whole days until expiry, truncated toward zero. Returns Integer.MAX_VALUE when the
     * date is missing or can't be parsed, so the caller treats it as far off and doesn't warn.
     */
    private static int apartExpiredDays(ScmSar scmSar, Log log) {

        String gmtExpired = scmSar.getGmtExpired();
        if (StringUtils.isEmpty(gmtExpired)) {
            log.warn("Can not get gmtExpired of sar! sar:" + scmSar);
            return Integer.MAX_VALUE;
        }

        try {
            // No time zone is set on the formatter, so the date string is read in the JVM default
            // zone.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date expired = dateFormatter.parse(gmtExpired);
            Date now = new Date();
            // Example: expiry 36 hours from now gives 129600000 ms / 86400000 = 1 day. Expiry 12
            // hours in the past gives 0, not -1, because integer division truncates.
            return (int) ((expired.getTime() - now.getTime()) / (1000 * 3600 * 24));

        } catch (ParseException e) {
            log.warn("Can not parse expired string of sar! sar:" + scmSar, e);
            return Integer.MAX_VALUE;
        }

    }

    /**
     * An exact taobao-hsf.sar match returns at once. Otherwise the last artifact whose id starts
     * with taobao-hsf.sar, such as sar-all, supplies the version. If none matches, the result is
     * the empty string, which the caller skips.
     */
    private static String findSarVersion(Set<Artifact> artifacts) {
        String version="";

        for (Artifact artifact : artifacts) {
            if (artifact.getArtifactId().equals(SarArtifact.SAR_ARTIFACT_ID)) {
                return artifact.getVersion();
            }else if(artifact.getArtifactId().startsWith("taobao-hsf.sar")){
                version=artifact.getVersion();
            }
        }
        return version;
    }

    /**
     * Uses the base version, so a timestamped snapshot loader reads as X-SNAPSHOT. Returns null
     * when the loader isn't among the artifacts, which turns the mismatch check off.
     */
    private static String findPandoraBootLoaderVersion(Set<Artifact> artifacts) {
        for (Artifact artifact : artifacts) {
            if ("com.taobao.pandora".equals(artifact.getGroupId())
                && "pandora-boot-loader".equals(artifact.getArtifactId())) {
                return artifact.getBaseVersion();
            }
        }
        return null;
    }

    /**
     * The version comes from the pluginDescriptor entry in the mojo's plugin context. A missing
     * context or entry gives null, and the caller then skips the check.
     */
    private static String findPandoraBootPluginVersion(RepackageMojo mojo) {
        Map<?, ?> map = mojo.getPluginContext();
        if (map == null) {
            return null;
        }
        PluginDescriptor pluginDescriptor = (PluginDescriptor) map.get("pluginDescriptor");
        if (pluginDescriptor == null) {
            return null;
        }
        return pluginDescriptor.getVersion();
    }

}
