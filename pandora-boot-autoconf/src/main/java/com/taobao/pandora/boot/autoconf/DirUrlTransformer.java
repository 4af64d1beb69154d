/*
 * Handles directory classpath entries. map returns every URL unchanged. filter accepts a directory
 * only if some file below it has a relative path matching CONFIG_XML_PATTERNS, so the directory
 * itself becomes a configuration target.
 */
package com.taobao.pandora.boot.autoconf;

import com.alibaba.antx.util.SelectorUtil;
import com.taobao.pandora.boot.utils.FileUtils;
import com.taobao.pandora.boot.utils.UrlUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class DirUrlTransformer implements UrlTransformer {

    public DirUrlTransformer(File tempDir) {
    }

    @Override
    public URL map(URL url) {
        return url;
    }

    @Override
    public boolean filter(URL url) {
        File dir = UrlUtils.toFile(url);
        if (dir != null && dir.isDirectory()) {
            List<String> allFiles = new ArrayList<String>();
            FileUtils.listFiles(dir, allFiles);

            for (String file : allFiles) {
                // Only paths under the directory's absolute path are tested, since the relative
                // path is cut by prefix length.
                if (!file.startsWith(dir.getAbsolutePath())) {
                    continue;
                }
                try {
                    {
                        String fileUrlStr = new File(file).toURI().toURL().toString();
                        String dirUrlStr = dir.toURI().toURL().toString();
                        // Example: dir file:/p/classes/ and file
                        // file:/p/classes/conf/x/auto-config.xml give conf/x/auto-config.xml,
                        // which matches the first pattern.
                        String path = fileUrlStr.substring(dirUrlStr.length());
                        boolean matched = SelectorUtil.matchPath(path, Constants.CONFIG_XML_PATTERNS, new String[0]);
                        if (matched) {
                            return true;
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
        return false;
    }
}
