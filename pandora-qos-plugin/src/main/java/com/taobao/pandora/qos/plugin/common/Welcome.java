/*
 * Builds the two text greetings of the QoS console from ServerInfo's cached facts: one shown to
 * each telnet session and one banner printed at startup. The telnet greeting lays out key/value
 * rows as a table through PrintUtils, while the banner pads every field to fixed widths so the
 * framed box lines up. Reading ServerInfo here triggers its one-time static load if nothing has
 * done so yet.
 */
package com.taobao.pandora.qos.plugin.common;

import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.qos.common.PandoraQosUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Welcome {

    /**
     * Each row is a map with the same two keys, KEY_NAME and VALUE, and rows appear in the order
     * they are added to the list; the login time is the moment of the call.
     */
    public static final String telnetWelcome() {

        String content = "welcome to Pandora console!\r\n";

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> login = new HashMap<String, String>();
        login.put("KEY_NAME", "Login Time");
        login.put("VALUE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        list.add(login);
        login = new HashMap<String, String>();
        login.put("KEY_NAME", "Host Ip");
        login.put("VALUE", ServerInfo.getLocalHost());
        list.add(login);
        login = new HashMap<String, String>();
        login.put("KEY_NAME", "Pandora Version");
        login.put("VALUE", ServerInfo.getPandoraVersion());
        list.add(login);
        login = new HashMap<String, String>();
        login.put("KEY_NAME", "Sar Version");
        login.put("VALUE", ServerInfo.getSarVersion());
        list.add(login);
        login = new HashMap<String, String>();
        login.put("KEY_NAME", "Package Time");
        login.put("VALUE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ServerInfo.getPackageTime()));
        list.add(login);
        login = new HashMap<String, String>();
        login.put("KEY_NAME", "Project Name");
        login.put("VALUE", ServerInfo.getProjectName());
        list.add(login);
        login = new HashMap<String, String>();
        login.put("KEY_NAME", "Host Type");
        login.put("VALUE", ServerInfo.getHostType());
        list.add(login);



        // The callback returns values unchanged, names the two keys in column order, and gives
        // them widths of 20 and 30; any other key gets -1.
        String info = PrintUtils.formate(list, 10, new PrintUtils.MapViewCallback() {
            @Override
            public Object processValue(String key, Object value) {
                return value;
            }

            @Override
            public String[] keys() {
                return new String[] { "KEY_NAME", "VALUE" };
            }

            @Override
            public int column(String key) {
                if ("KEY_NAME".equals(key)) {
                    return 20;
                }
                if ("VALUE".equals(key)) {
                    return 30;
                }
                return -1;
            }

        }, false);

        content += info;

        // The greeting ends with a hint line and then the prompt text with no newline after it, so
        // the client's cursor sits right after the prompt.
        content += "[TIPS] try 'help' for more.\r\n";
        content += "\r\npandora>" ;
        return content;

    }

    /**
     * Each content row is built so that the label plus the padded value spans 78 characters
     * between the leading tab and the closing stars, for example an 18-character label plus a
     * value padded to 60.
     */
    public static final String startupConsoleWelcome() {
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("	****************************************************************************************\r\n");
        sb.append("	**                                                                                    **\r\n");
        sb.append("	**	                      Pandora Container                                       **\r\n");
        sb.append("	**                                                                                    **\r\n");
        sb.append("	**	Pandora Host:     "
                  + PandoraQosUtils.rightPad(ServerInfo.getLocalHost(), 60) + "**" + "\r\n");
        sb.append("	**	Pandora Version:  "
                  + PandoraQosUtils.rightPad(ServerInfo.getPandoraVersion(), 60) + "**"
                  + "\r\n");
        sb.append("	**	SAR Version:      "
                  + PandoraQosUtils.rightPad(ServerInfo.getSarVersion(), 60) + "**" + "\r\n");
        sb.append("	**	Package Time:     "
                  + PandoraQosUtils.rightPad(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ServerInfo.getPackageTime()),
                    60) + "**" + "\r\n");
        sb.append("	**                                                                                    **\r\n");

        List<Module> modules = ContextHolder.context.getModules();
        if (null != modules && !modules.isEmpty()) {
            // This label is one character shorter than the ones above, so the pad grows to 61 to
            // keep the same 78-character width; the number is the size of the whole module list,
            // whatever each module's state.
            sb.append("	**	Plug-in Modules: "
                      + PandoraQosUtils.rightPad(modules.size() + "", 61) + "**" + "\r\n");
            sb.append("	**                                                                                    **\r\n");
            for (Module module : modules) {
                // Only deployed modules get a row; the others still count in the total shown
                // above.
                if(module.getModuleState()!=ModuleState.DEPLOYED){
                    continue;
                }
                // Three spaces, the name padded with dots to 50, one space and the version padded
                // to 24 again total 78.
                sb.append("	**	   "
                          + PandoraQosUtils.rightPad(module.getName() + " ", 50, ".") + " "
                          + PandoraQosUtils.rightPad(module.getVersion(), 24) + "**" + "\r\n");
            }
            sb.append("	**                                                                                    **\r\n");
            sb.append("	**	[WARNING] All these plug-in modules will override maven pom.xml dependencies. **\r\n"
                      + "	**	More: http://docs.company-x.example/middleware-container/pandora/wikis/home   **\r\n");
        } else {
            // A null list and an empty one both end here.
            sb.append("	**	Plug-in Modules: 0                                                            **\r\n");
        }
        sb.append("	**                                                                                    **\r\n");
        sb.append("	****************************************************************************************\r\n");
        sb.append("\r\n");
        sb.append("\r\n");

        return sb.toString();
    }
}
