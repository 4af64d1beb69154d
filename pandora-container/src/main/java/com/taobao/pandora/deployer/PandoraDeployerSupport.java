/*
 * Template for deployers. deploy(Module, ServiceContext) stores the context, marks the module with
 * state 1, hands it to the subclass's deploy(Module), and then afterDeploy attaches a lazy command
 * provider proxy plus security and dependence policies and marks state 2. The context is kept in a
 * field because the proxy built after deployment receives it. Helper methods build the module's
 * class loader from its classes directory and lib jars, either as a plain app loader or as a
 * bundle loader with import class and package filters. afterDeploy reads module.getClassLoader(),
 * which these helpers set.
 */
package com.taobao.pandora.deployer;

import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.classloader.PandoraAppClassLoader;
import com.taobao.pandora.classloader.PandoraBundleClassLoader;
import com.taobao.pandora.common.CommonParser;
import com.taobao.pandora.common.Constants;
import com.taobao.pandora.common.ExtensionLoader;
import com.taobao.pandora.common.StringUtils;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.console.LazyLoadCommandProvider;
import com.taobao.pandora.domain.BundleModule;
import com.taobao.pandora.domain.DependencePolicy;
import com.taobao.pandora.domain.Module;
import com.taobao.pandora.domain.SecurityPolicy;
import com.taobao.pandora.domain.User;
import com.taobao.pandora.framework.core.ServiceContext;
import com.taobao.pandora.log.impl.PandoraLog;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

public abstract class PandoraDeployerSupport implements PandoraDeployer {

    /**
     * Overwritten on every deploy call and read during afterDeploy by buildCommandProviderProxy.
     */
    protected ServiceContext serviceContext = null;

    public Module deploy(Module module, ServiceContext sc)
                                                                           throws PandoraException {
        // Stored before any step runs because afterDeploy hands it to the command provider proxy.
        serviceContext = sc;
        // afterDeploy receives whatever module the subclass returns, which is not necessarily the
        // object passed in.
        Module preparedModule = beforeDeploy(module);
        Module deployedModule = deploy(preparedModule);
        return afterDeploy(deployedModule);
    }

    // 具体的部署由各个子类实现
    abstract public Module deploy(Module module) throws PandoraException;

    // 在部署前设置State表示正在部署
    public Module beforeDeploy(Module module) throws PandoraException {
        module.setState(1);
        return module;
    }

    // 在部署后构建CommandProvider代理和policy
    // 设置State表示状态准备就绪
    public Module afterDeploy(Module module) throws PandoraException {
        // 将commandProvider 构建成Proxy实现延迟加载
        buildCommandProviderProxy(module);

        // 加载policy定义用户和密码
        // 加载版本依赖的校验
        buildPolicy(module);
        
        // Reached only if both builders succeed; if either throws, the module stays at state 1.
        module.setState(2);
        return module;
    }

    /**
     * Looks up CommandProvider extension entries through the module's class loader and uses only
     * the first class name found, so with two entries the second is ignored, and with none the
     * module gets no command provider. The proxy loads nothing yet, so a bad class name only fails
     * on the first command.
     */
    protected void buildCommandProviderProxy(Module module) throws PandoraException {
        List<String> extensionFileList = ExtensionLoader.getExtensionLoader(CommandProvider.class,
                                                                            module
                                                                                    .getClassLoader())
                .loadExtensionFile();

        if (extensionFileList != null && !extensionFileList.isEmpty()) {
            String commandProviderName = extensionFileList.get(0);
            LazyLoadCommandProvider commandProvider = new LazyLoadCommandProvider();
            commandProvider.setCommandProviderClassName(commandProviderName);
            commandProvider.setServiceContext(serviceContext);
            commandProvider.setClassLoader(module.getClassLoader());

            module.setCommandProvider(commandProvider);
            PandoraLog.getLog().info(
                                     "[Pandora] Create LazyLoadCommandProvider: " + commandProvider
                                             + " for module: " + module.getName());
        }
    }

    /**
     * Reads <module dir>/conf/policy.properties. When the file is absent, or the parser returns
     * null or no properties, neither policy is set. The security policy is set only when both
     * "users" and "passwords" exist, while the dependence policy is set whenever the file yields
     * any properties.
     */
    protected void buildPolicy(Module module) throws PandoraException {
        File policyFile = new File(module.getDir() + File.separator + "conf" + File.separator
                                   + Constants.PANDORA_POLICY_FILE);
        if (policyFile.exists()) {
            Properties props = CommonParser.parseSecurityPolicy(policyFile);
            if (props != null && !props.isEmpty()) {
                String users = (String) props.get("users");
                String passwords = props.getProperty("passwords");
                if (users != null && passwords != null) {
                    PandoraLog.getLog().info(
                                             "[Pandora] Load SecurityPolicy for module: "
                                                     + module.getName());
                    // users and passwords are parallel comma-separated lists: users=a,b with
                    // passwords=x,y gives a/x and b/y. split drops trailing empty strings and does
                    // not trim, so "a, b" yields " b".
                    String[] aUser = users.split(",");
                    String[] aPassword = passwords.split(",");
                    if (aUser.length != aPassword.length) {
                        throw new PandoraException(
                                                   "[Pandora] Build security policy error for user password not match");
                    }

                    // 构建User列表
                    SecurityPolicy sp = new SecurityPolicy();
                    for (int i = 0; i < aUser.length; i++) {
                        User user = new User();
                        user.setUser(aUser[i]);
                        user.setPassword(aPassword[i]);
                        sp.addUser(user);
                    }

                    module.setSecurityPolicy(sp);
                }

                // 构建可依赖的模块和版本
                DependencePolicy dp = new DependencePolicy();
                for (Entry<Object, Object> entry : props.entrySet()) {
                    String key = StringUtils.trimToBlank(entry.getKey().toString());
                    String value = StringUtils.trimToBlank(entry.getValue().toString());
                    // A key like module_foo=1.0 adds a version check for "foo". The name is
                    // everything after the first underscore, so module_a_b maps to "a_b"; empty
                    // values are skipped.
                    if (key.startsWith("module_")) {
                        if (!value.isEmpty()) {
                            int underscore = key.indexOf("_");
                            String moduleName = key.substring(underscore + 1);
                            dp.addVersionValidation(moduleName, value);
                        }
                    }
                }

                module.setDependencePolicy(dp);
            }
        }
    }

    /**
     * Creates a PandoraAppClassLoader over <dir>/classes (if it is a directory) followed by every
     * *.jar in <dir>/lib, with the deployer's own class loader as parent. If neither exists, the
     * module's class loader is left unchanged.
     */
    protected void buildAppClassloader(Module module) throws PandoraException {
        // 加入classes
        File classesDir = new File(module.getDir(), "classes");
        URL classURL = null;
        if (classesDir.exists() && classesDir.isDirectory()) {
            try {
                classURL = classesDir.toURI().toURL();
            } catch (MalformedURLException e) {
                throw new PandoraException("[Pandora] BuildAppClassloader Error", e);
            }
        }

        // 加入lib
        File libDir = new File(module.getDir(), "lib");
        // Entered when classes exists even without lib; libDir.list then returns null, which is
        // handled below.
        if (classURL != null || (libDir.exists() && libDir.isDirectory())) {
            String[] jars = libDir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".jar")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // null when there is no lib directory, only classes
            if (jars == null) {
                jars = new String[0];
            }

            try {
                URL[] urls = null;
                // For example, classes plus a.jar and b.jar gives [classes, lib/a.jar, lib/b.jar]
                // in the order list returned them; without classes the array holds just the jars.
                if (classURL == null) {
                    urls = new URL[jars.length];
                    for (int i = 0; i < jars.length; i++) {
                        urls[i] = new File(libDir, jars[i]).toURI().toURL();
                    }
                } else {
                    urls = new URL[jars.length + 1];
                    urls[0] = classURL;
                    for (int i = 0; i < jars.length; i++) {
                        urls[i + 1] = new File(libDir, jars[i]).toURI().toURL();
                    }
                }

                PandoraAppClassLoader classloader = new PandoraAppClassLoader(module.getName(),
                                            urls, getClass().getClassLoader());
                module.setClassLoader(classloader);
            } catch (MalformedURLException e) {
                throw new PandoraException("[Pandora] BuildAppClassloader Error", e);
            }
        }
    }
    
    /**
     * Builds the same URL list as buildAppClassloader, then turns the module's comma-separated
     * import classes and packages into maps that are passed to PandoraBundleClassLoader.
     */
    protected void buildBundleClassloader(BundleModule module) throws PandoraException {
        // 加入classes
        File classesDir = new File(module.getDir(), "classes");
        URL classURL = null;
        if (classesDir.exists() && classesDir.isDirectory()) {
            try {
                classURL = classesDir.toURI().toURL();
            } catch (MalformedURLException e) {
                throw new PandoraException("[Pandora] BuildBundleClassloader Error", e);
            }
        }

        // 加入lib
        File libDir = new File(module.getDir(), "lib");
        if (classURL != null || (libDir.exists() && libDir.isDirectory())) {
            String[] jars = libDir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".jar")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // null when there is no lib directory, only classes
            if (jars == null) {
                jars = new String[0];
            }

            try {
                URL[] urls = null;
                if (classURL == null) {
                    urls = new URL[jars.length];
                    for (int i = 0; i < jars.length; i++) {
                        urls[i] = new File(libDir, jars[i]).toURI().toURL();
                    }
                } else {
                    urls = new URL[jars.length + 1];
                    urls[0] = classURL;
                    for (int i = 0; i < jars.length; i++) {
                        urls[i + 1] = new File(libDir, jars[i]).toURI().toURL();
                    }
                }
                
                String importClassesStr = module.getImportClasses();
                Map<String, String> importClasses = new HashMap<String, String>();
                if (null != importClassesStr && !importClassesStr.isEmpty()) {
                    // Each name maps to itself. A "*" entry discards the names collected so far
                    // and stops, so "a.B,*,c.D" becomes just {*}; entries are not trimmed.
                    for (String _className : importClassesStr.split(",")) {
                        if ("*".equalsIgnoreCase(_className)) {
                            importClasses = new HashMap<String, String>();
                            importClasses.put(_className, _className);
                            break;
                        }
                        importClasses.put(_className, _className);
                    }
                }
 
                String importPackagesStr = module.getImportPackages();
                Map<String, String> importPackages = new HashMap<String, String>();
                if (null != importPackagesStr && !importPackagesStr.isEmpty()) {
                    for (String _packageName : importPackagesStr.split(",")) {
                        if ("*".equalsIgnoreCase(_packageName)) {
                            importPackages = new HashMap<String, String>();
                            importPackages.put(_packageName, _packageName);
                            break;
                        }
                        importPackages.put(_packageName, _packageName);
                    }
                }
                
                // 未配置import时默认全部导入
                if (importClasses.isEmpty() && importPackages.isEmpty()) {
                    // Applies only when both maps are empty: import classes "a.B" alone gives
                    // classes {a.B} and packages {}, not "*".
                    importClasses = new HashMap<String, String>();
                    importClasses.put("*", "*");
                    importPackages = new HashMap<String, String>();
                    importPackages.put("*", "*");
                }

                PandoraBundleClassLoader classloader = new PandoraBundleClassLoader(module.getName(),
                                            urls, getClass().getClassLoader(), importClasses, importPackages);
                module.setClassLoader(classloader);
            } catch (MalformedURLException e) {
                throw new PandoraException("[Pandora] BuildAppClassloader Error", e);
            }
        }
    }
}
