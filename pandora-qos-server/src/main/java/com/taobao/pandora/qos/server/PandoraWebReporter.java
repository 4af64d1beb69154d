/*
 * Sends one version report as an HTTP GET to the web console and returns the response body. The
 * console's base URL comes from system property pandora.web.domain, with a built-in default. A
 * blank value turns reporting off, and report then returns null. Message fields are concatenated
 * into the query as they are, followed by the plugins as name==version joined by commas. Any
 * failure, connection errors and timeouts included, is rethrown wrapped in PandoraQOSException.
 */
package com.taobao.pandora.qos.server;

import com.taobao.pandora.qos.domain.ReportMessage;
import com.taobao.pandora.qos.exception.PandoraQOSException;
import com.taobao.pandora.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class PandoraWebReporter {
    /**
     * Appended after the domain has been given a trailing slash.
     */
    private static String PANDORA_WEB_CONTEXT="analytics/report.do";

    public static final String report(ReportMessage message) throws PandoraQOSException{
        String domain=System.getProperty("pandora.web.domain","http://reporting.example:9999/pandora-web/");
        if(StringUtils.isBlank(domain)){
            return null;
        }
        if(!domain.endsWith("/")){
            domain=domain+"/";
        }
        StringBuilder pandoraWeb=new StringBuilder(domain+PANDORA_WEB_CONTEXT);
        try{
            pandoraWeb.append("?");
            pandoraWeb.append("sar=").append(message.getSar()).append("&");
            pandoraWeb.append("pandora=").append(message.getPandora()).append("&");
            pandoraWeb.append("host=").append(message.getHostType()).append("&");
            pandoraWeb.append("ip=").append(message.getLocalHost()).append("&");
            pandoraWeb.append("port=").append(message.getQosPort()).append("&");
            pandoraWeb.append("appname=").append(message.getAppName());
            // A plugin map {a=1, b=2} gives "a==1,b==2,"; the order follows the map's iteration
            // order. A null map throws NullPointerException, which is wrapped below.
            StringBuilder pluginBuilder=new StringBuilder();
            for(Map.Entry<String,String> entry:message.getPlugins().entrySet()){
                String value=entry.getKey()+"=="+entry.getValue();
                pluginBuilder.append(value).append(",");
            }
            // Drops the trailing comma. With an empty map the plugins parameter is left out
            // completely.
            if(pluginBuilder.length()>0){
                pluginBuilder.deleteCharAt(pluginBuilder.length()-1);
                pandoraWeb.append("&").append("plugins=").append(pluginBuilder.toString());
            }
            URL url=new URL(pandoraWeb.toString());
            URLConnection connection=url.openConnection();
            // Both limits are 5000 ms, so a silent console blocks the caller for a bounded time on
            // connecting and on each read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line = null;
                StringBuilder result=new StringBuilder();
                // readLine strips line terminators, and each line gets "\n" back. Any non-empty
                // body therefore ends with a newline.
                while ((line = br.readLine()) != null){
                    result.append(line).append("\n");
                }
                return result.toString();
            } finally {
                // Closed in finally, so the stream is released on read errors too.
                br.close();
            }
        }catch (Throwable t) {
            // Catches every Throwable, including the MalformedURLException from new URL, so
            // callers see only PandoraQOSException.
            throw new PandoraQOSException("[Pandora-QOS] Error when report to pandora web got exception.",t);
        }
    }    
}
