package com.taobao.pandora.boot.maven.sar;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taobao.pandora.boot.loader.util.StringUtils;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Asks the pandora web console (-Dpandora.web.domain) about a sar version.
 */
public class PandoraWebHelper {

    private static final String SAR_QUERY_CONTEXT = "sar/query.do";

    /**
     * Returns null when pandora.web.domain is not set, or the console does not answer with the
     * sar's json (an unknown version included).
     */
    public static ScmSar querySarInfo(String sarVersion) {
        String domain = System.getProperty("pandora.web.domain");
        if (StringUtils.isEmpty(domain)) {
            return null;
        }
        if (!domain.endsWith("/")) {
            domain = domain + "/";
        }
        try {
            URLConnection connection = new URL(domain + SAR_QUERY_CONTEXT + "?version="
                                               + URLEncoder.encode(sarVersion, "UTF-8")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // the parser closes the stream
            return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(connection.getInputStream(), ScmSar.class);
        } catch (Exception e) {
            return null;
        }
    }
}
