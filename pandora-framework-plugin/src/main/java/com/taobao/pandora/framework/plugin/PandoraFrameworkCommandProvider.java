/*
 * Supplies console commands for the framework: a help table, a listing of deployed bundles, a
 * detail view of one bundle and a status report. getHelp describes the ls and show commands; _ls
 * and _show read deploy and config data from the two services looked up in the constructor. Both
 * tabular outputs are built as lists of maps and passed to PrintUtils.formate, and an anonymous
 * callback picks the column order and widths. _status builds its result without touching either
 * service.
 */
package com.taobao.pandora.framework.plugin;

import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.common.domain.ModuleStatus;
import com.taobao.pandora.framework.core.domain.ConfigInfo;
import com.taobao.pandora.framework.core.domain.DeployInfo;
import com.taobao.pandora.framework.core.service.ConfigInfoService;
import com.taobao.pandora.framework.core.service.DeployInfoService;
import com.taobao.pandora.framework.core.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * framework server 的ctrl命令
 * 
 */
public class PandoraFrameworkCommandProvider implements CommandProvider {

    private DeployInfoService deployInfoService;
    private ConfigInfoService configInfoService;

    /**
     * Both services are looked up once here and reused by _ls and _show, so ServiceFactory must be
     * able to supply them when this provider is constructed.
     */
    public PandoraFrameworkCommandProvider() {
        deployInfoService = ServiceFactory.getService(DeployInfoService.class);
        configInfoService = ServiceFactory.getService(ConfigInfoService.class);
    }

    @Override
    public String getHelp() {
        StringBuilder sb = new StringBuilder();
        sb.append("Welcome to Pandora-Framework Console!\n");

        // Each map is one table row keyed by column name; PrintUtils reads the values in the order
        // the callback's keys() returns.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> ls = new HashMap<String, String>();
        ls.put("CMD", "ls");
        ls.put("OPTIONS", "[]");
        ls.put("ARGS", "[]");
        ls.put("EXAMPLE", "ls");
        ls.put("DESC", "list all bundles");
        list.add(ls);

        Map<String, String> show = new HashMap<String, String>();
        show.put("CMD", "show");
        show.put("OPTIONS", "[]");
        show.put("ARGS", "name");
        show.put("EXAMPLE", "show bundlename");
        show.put("DESC", "show bundle info");
        list.add(show);

        // With a default width of 10, EXAMPLE at 30 and DESC at 40, each separator line is 1 +
        // 3*11 + 31 + 41 = 106 dashes wide.
        sb.append(PrintUtils.formate(list, 10, new PrintUtils.MapViewCallback() {

            @Override
            public Object processValue(String key, Object value) {
                return value;
            }

            @Override
            public String[] keys() {
                return new String[] { "CMD", "OPTIONS", "ARGS", "EXAMPLE", "DESC" };
            }

            @Override
            public int column(String key) {
                if ("EXAMPLE".equals(key)) {
                    return 30;
                }

                if ("DESC".equals(key)) {
                    return 40;
                }

                // Returning -1 makes PrintUtils use the default width of 10 passed above.
                return -1;
            }

        }));
        return sb.toString();
    }

    /**
     * No per-application help is given; every appname gets the empty string.
     */
    @Override
    public String getHelp(String appname) {
        return "";
    }

    public String _ls() {
        // Ids whose deploy info is not found are skipped below, so the table may hold fewer rows
        // than idList; with no rows at all the output is just "EMPTY".
        List<String> idList = deployInfoService.listDeployInfoId();
        StringBuilder sb = new StringBuilder();

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        int maxIdLength = 0, maxDeployDirLength = 0;

        for (String id : idList) {
            DeployInfo di = deployInfoService.findDeployInfo(id);

            if (di != null) {
                Map<String, String> bundle = new HashMap<String, String>();
                bundle.put("ID", id);
                if (id.length() > maxIdLength) {
                    maxIdLength = id.length();
                }

                bundle.put("DEPLOY_DIR", di.getDeployDir().getAbsolutePath());
                if (di.getDeployDir().getAbsolutePath().length() > maxDeployDirLength) {
                    maxDeployDirLength = di.getDeployDir().getAbsolutePath().length();
                }

                list.add(bundle);
            }
        }

        // The widest ID and path become the column widths so every value fits its cell; they are
        // copied into finals so the anonymous callback can capture them.
        final int idLength = maxIdLength;
        final int deployDirLength = maxDeployDirLength;

        sb.append(PrintUtils.formate(list, 10, new PrintUtils.MapViewCallback() {

            @Override
            public Object processValue(String key, Object value) {
                return value;
            }

            @Override
            public String[] keys() {
                return new String[] { "ID", "DEPLOY_DIR" };
            }

            @Override
            public int column(String key) {
                // A width of 0, when every id is empty, is not positive, so PrintUtils falls back
                // to 10.
                if ("ID".equals(key)) {
                    return idLength;
                }

                if ("DEPLOY_DIR".equals(key)) {
                    return deployDirLength;
                }

                return -1;
            }

        }));

        return sb.toString();
    }

    public String _show(String id) {
        DeployInfo di = deployInfoService.findDeployInfo(id);
        if (di == null) {
            return "can not find bundle with id:" + id;
        }

        // If findConfigInfo returns null, string concatenation prints null in the ConfigInfo
        // section.
        ConfigInfo ci = configInfoService.findConfigInfo(id);

        StringBuilder sb = new StringBuilder("Bundle: " + id + "\n\n");
        sb.append("DeployInfo: \n" + di + "\n");
        sb.append("ConfigInfo: \n" + ci + "\n");

        return sb.toString();
    }

    /**
     * Reports the module as healthy without checking either service.
     */
    public ModuleStatus _status() {
        ModuleStatus ms = new ModuleStatus();
        ms.setModuleName("pandora-framework");
        ms.setOk(true);
        ms.setStatus("OK");
        return ms;
    }

}
