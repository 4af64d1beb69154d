/*
 * Sends one report of host and plug-in facts as a GET request to a web endpoint and ignores the
 * outcome. report builds the URL from the pandora.web.domain system property plus a fixed path,
 * adds the message fields as query parameters through encode, then opens the connection and reads
 * the reply to the end without using it.
 */
package com.taobao.pandora.qos.plugin.report;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PandoraWebReporter {

    private static String PANDORA_WEB_CONTEXT = "analytics/report.do";

    /**
     * whether the report is sucessful or not ,we don't care.
     * 
     * @param message
     */
    public static final void report(ReportMessage message) {

        String domain = System.getProperty("pandora.web.domain",
                "http://report.example:9999/pandora-web/");
        // Setting the property to a blank value turns reporting off; an unset property falls back
        // to the built-in default.
        if (StringUtils.isNotBlank(domain)) {
            if (!domain.endsWith("/")) {
                domain = domain + "/";
            }
            StringBuilder pandoraWeb = new StringBuilder(domain + PANDORA_WEB_CONTEXT);
            pandoraWeb.append("?");

            pandoraWeb.append("sar=").append(encode(message.getSar())).append("&");
            pandoraWeb.append("pandora=").append(encode(message.getPandora())).append("&");
            pandoraWeb.append("host=").append(encode(message.getHostType())).append("&");
            pandoraWeb.append("ip=").append(encode(message.getLocalHost())).append("&");
            pandoraWeb.append("port=").append(message.getQosPort()).append("&");
            pandoraWeb.append("appname=").append(encode(message.getAppName()));

            StringBuilder pluginBuilder = new StringBuilder();
            // Plug-ins are joined as name==version pairs separated by commas and sent as one
            // encoded value; for example a→1 and b→2 give a==1,b==2, in the map's iteration order.
            // The trailing comma is cut, and an empty map sends no plugins parameter.
            for (Map.Entry<String, String> entry : message.getPlugins().entrySet()) {
                String value = entry.getKey() + "==" + entry.getValue();
                pluginBuilder.append(value).append(",");
            }
            if(pluginBuilder.length()>0) {
                pluginBuilder.deleteCharAt(pluginBuilder.length() - 1);
                pandoraWeb.append("&").append("plugins=").append(encode(pluginBuilder.toString()));
            }
           StringBuilder result = new StringBuilder();
            BufferedReader br = null;
            try {
                URL url = new URL(pandoraWeb.toString());
                URLConnection connection = url.openConnection();
                // Connect and read each wait at most 5000 ms, so a slow endpoint holds the calling
                // thread only for a bounded time per phase.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();
                br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = null;
                while ((line = br
                        .readLine()) != null) {
                    result.append(line).append("\n");
                }
            } catch (Exception e) {
                // ignore
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    /**
     * A query value, URL-encoded (UTF-8), so that a space or '&' in it stays in the value.
     */
    private static String encode(String value) {
        try {
            // String.valueOf turns a null field into the text null rather than failing; UTF-8 is
            // always supported by Java, so the catch only satisfies the checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
