/*
 * Serves a text console of module-inspection commands. Each public method with a leading
 * underscore matches a command listed in getHelp, and most build a table. They do this by filling
 * one HashMap per row and passing the rows to PrintUtils.formate with a callback that names the
 * columns and their widths. Module data comes from ContextHolder.context, shared-class lists from
 * SharedClassService, and command providers from CommandManager. The static Source_Class_Loader is
 * state shared by every instance: _use replaces it, and the one-argument forms of source and view
 * read it. That is why the help text tells users to run "use" before "source" or "view".
 */
package com.taobao.pandora.qos.plugin.command;

import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.pandora.api.service.sharedclass.SharedClassService;
import com.taobao.pandora.common.domain.ModuleStatus;
import com.taobao.pandora.qos.annotation.CommandAlias;
import com.taobao.pandora.qos.domain.CommandInvoker;
import com.taobao.pandora.qos.plugin.common.ContextHolder;
import com.taobao.pandora.qos.common.PandoraQosUtils;
import com.taobao.pandora.qos.plugin.common.PrintUtils;
import com.taobao.pandora.qos.plugin.common.PrintUtils.MapViewCallback;
import com.taobao.pandora.qos.service.CommandManager;
import com.taobao.pandora.qos.service.ServiceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import ru.raldaro.jclazz.decompiler.ClassDecompiler;
import ru.raldaro.jclazz.decompiler.Utils;

/**
 * Command provider for the pandora-qos-service console. Every command returns its whole reply as
 * one string, except _status, which returns a ModuleStatus.
 */
public class QosCommandProviderImpl implements CommandProvider {
	/**
	 * Built once per class load from a single "-out=" argument that points at the pandora/.tmp
	 * folder under user.home. The same map is passed to every generateJavaFile call in source().
	 */
	private static Map<?, ?> params = Utils.parseArguments(new String[] { "-out="
			+ System.getProperty("user.home") + "/pandora/.tmp" });
	/**
	 * Static and mutable, so every instance shares it. It starts as the loader of this class, and
	 * each successful _use replaces it for all later _current, _source(name) and _view(location)
	 * calls.
	 */
	private static ClassLoader Source_Class_Loader = QosCommandProviderImpl.class.getClassLoader();

	/**
	 * These initializers read ContextHolder.context, so that context must already be set when an
	 * instance is constructed.
	 */
	private HostInfoService hostInfoService = ContextHolder.context
			.getService(HostInfoService.class);
	private SharedClassService sharedClassService = ContextHolder.context
			.getService(SharedClassService.class);

	/**
	 * Looked up through ServiceFactory, not the module context. Both _provider methods depend on
	 * it.
	 */
	private CommandManager commandManager = ServiceFactory
			.getService(CommandManager.class);

	/**
	 * Builds the general help page: a greeting line, then one row per command, each row giving
	 * CMD, OPTIONS, ARGS, EXAMPLE and DESC.
	 */
	@Override
	public String getHelp() {
		StringBuilder sb = new StringBuilder();
		sb.append("Welcome to Pandora Console!").append("\r\n");

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		Map<String, String> cd = new HashMap<String, String>();
		cd.put("CMD", "cd");
		cd.put("OPTIONS", "[]");
		cd.put("ARGS", "dir");
		cd.put("EXAMPLE", "cd hsf,cd .., cd ~");
		cd.put("DESC", "change current module");
		list.add(cd);

		Map<String, String> ls = new HashMap<String, String>();
		ls.put("CMD", "ls");
		ls.put("OPTIONS", "[]");
		ls.put("ARGS", "[]");
		ls.put("EXAMPLE", "ls");
		ls.put("DESC", "list all modules");
		list.add(ls);

		Map<String, String> v = new HashMap<String, String>();
		v.put("CMD", "v");
		v.put("OPTIONS", "[]");
		v.put("ARGS", "name");
		v.put("EXAMPLE", "v hsf");
		v.put("DESC", "get module version");
		list.add(v);

		Map<String, String> find = new HashMap<String, String>();
		find.put("CMD", "find");
		find.put("OPTIONS", "[]");
		find.put("ARGS", "classname");
		find.put("EXAMPLE", "find RPCProtocolService");
		find.put("DESC", "query export class");
		list.add(find);

		Map<String, String> use = new HashMap<String, String>();
		use.put("CMD", "use");
		use.put("OPTIONS", "[]");
		use.put("ARGS", "module");
		use.put("EXAMPLE", "use hsf");
		use.put("DESC", "set source classloader");
		list.add(use);

		Map<String, String> current = new HashMap<String, String>();
		current.put("CMD", "current");
		current.put("OPTIONS", "[]");
		current.put("ARGS", "[]");
		current.put("EXAMPLE", "current");
		current.put("DESC", "current source classloader");
		list.add(current);

		Map<String, String> source = new HashMap<String, String>();
		source.put("CMD", "source");
		source.put("OPTIONS", "[]");
		source.put("ARGS", "classname");
		source.put("EXAMPLE", "source com.taobao.x.X");
		source.put("DESC", "decompile class, use module first");
		list.add(source);

		Map<String, String> view = new HashMap<String, String>();
		view.put("CMD", "view");
		view.put("OPTIONS", "[]");
		view.put("ARGS", "resource");
		view.put("EXAMPLE", "view x.jar!/COPYRIGHT.txt");
		view.put("DESC", "view resource, use module first");
		list.add(view);

		Map<String, String> provider = new HashMap<String, String>();
		provider.put("CMD", "provider");
		provider.put("OPTIONS", "[]");
		provider.put("ARGS", "[module]");
		provider.put("EXAMPLE", "provider | provider hsf");
		provider.put("DESC", "show module provider");
		list.add(provider);

		// The rows are HashMaps with no order of their own. The keys() array below is what names
		// the columns to print and the order they are listed in.
		sb.append(PrintUtils.formate(list, 10, new MapViewCallback() {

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
				// Only EXAMPLE and DESC get fixed widths, 30 and 40, and every other key gets -1.
				// Widening these is the place to fit longer example text.
				if ("EXAMPLE".equals(key)) {
					return 30;
				} else if ("DESC".equals(key)) {
					return 40;
				}
				return -1;
			}

		}));

		return sb.toString();
	}
	
	/**
	 * Prints a one-row table holding the shared Source_Class_Loader's toString. _use also returns
	 * this to confirm a switch.
	 */
	public String _current() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> view = new HashMap<String, String>();
		view.put("SOURCE_CLASS_LOADER", Source_Class_Loader.toString());
		list.add(view);

		StringBuilder sb = new StringBuilder();
		sb.append(PrintUtils.formate(list, 10, new MapViewCallback() {

			@Override
			public Object processValue(String key, Object value) {
				return value;
			}

			@Override
			public String[] keys() {
				return new String[] { "SOURCE_CLASS_LOADER" };
			}

			@Override
			public int column(String key) {
				if ("SOURCE_CLASS_LOADER".equals(key)) {
					// The width is sized to the loader's text plus two. For example, a
					// 40-character toString gives a 42-wide column, so the value is never cut to a
					// fixed size.
					return Source_Class_Loader.toString().length() + 2;
				}
				return -1;
			}
		}));

		return sb.toString();
	}
	
	/**
	 * Per-command help is not provided: every name gets an empty string.
	 */
	@Override
	public String getHelp(String name) {
		return "";
	}

	/**
	 * With no argument, cd goes to "pandora-qos-service". That name is none of the special cases
	 * in _cd(String), so it goes through the module lookup and needs that module to exist.
	 */
	public String _cd(){
		return _cd("pandora-qos-service");
	}
	
	public String _cd(String name) {
		if(StringUtils.isBlank(name) || StringUtils.equals(name, "pandora") || StringUtils.startsWith(name,"..") || StringUtils.equals(name, "~")){
			return "forward://pandora-qos-service";
		}
		Module module = ContextHolder.context.getModule(name);
		if (module != null)
			return "forward://" + module.getName();
		else
			return "can not find module: " + name;
	}

	/**
	 * Lists every module under header lines for the Pandora and Sar versions and the module count.
	 * The CommandAlias annotation gives "ll" as a second name for this command.
	 */
	@CommandAlias("ll")
	public String _ls() {
		List<Module> modules = ContextHolder.context.getModules();

		// If the context returns no module list at all, the result is null, not an empty table.
		if (modules != null) {
			StringBuilder sb = new StringBuilder();

			sb.append("Pandora Version: " + hostInfoService.getPandoraVersion()).append("\r\n");
			sb.append("Sar Version: " + hostInfoService.getSarVersion()).append("\r\n");
			sb.append("Total Modules: " + modules.size()).append("\r\n");

			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Module m : modules) {
				Map<String, String> map = new HashMap<String, String>();
				// A new SimpleDateFormat is made for each row. That class keeps internal state, so
				// one instance is not shared between calls.
				map.put("DEPLOY_TIME",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(m.getDeployTime()));
				map.put("VERSION", m.getVersion());
				map.put("PRIORITY", String.valueOf(m.getPriority()));
				map.put("STATE", m.getModuleState().name().toLowerCase());
				map.put("NAME", m.getName());
				list.add(map);
			}
			sb.append(PrintUtils.formate(list, 10, new MapViewCallback() {

				@Override
				public Object processValue(String key, Object value) {
					return value;
				}

				@Override
				public String[] keys() {
					return new String[] { "PRIORITY", "NAME", "VERSION", "STATE", "DEPLOY_TIME" };
				}

				@Override
				public int column(String key) {
					if ("DEPLOY_TIME".equals(key)) {
						// The pattern is 19 characters long, so this column is 21 wide, enough for
						// one formatted timestamp plus two spaces.
						return "yyyy-MM-dd HH:mm:ss".length() + 2;
					} else if ("VERSION".equals(key)) {
						return 20;
					} else if ("PRIORITY".equals(key)) {
						return 10;
					} else if ("STATE".equals(key)) {
						return 10;
					} else if ("NAME".equals(key)) {
						return 30;
					}
					return -1;
				}
			}));

			return sb.toString();
		}
		return null;
	}

	/**
	 * With no argument, v reports the Pandora version itself, in a single row named "pandora".
	 */
	public String _v() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> version = new HashMap<String, String>();
		version.put("MODULE", "pandora");
		version.put("VERSION", hostInfoService.getPandoraVersion());
		list.add(version);

		StringBuilder sb = new StringBuilder();
		sb.append(PrintUtils.formate(list, 10, new MapViewCallback() {

			@Override
			public Object processValue(String key, Object value) {
				return value;
			}

			@Override
			public String[] keys() {
				return new String[] { "MODULE", "VERSION" };
			}

			@Override
			public int column(String key) {
				if ("VERSION".equals(key)) {
					// The VERSION width is the version string's length plus two. For example,
					// "2.1.5" gives 7.
					return hostInfoService.getPandoraVersion().length() + 2;
				}
				return -1;
			}
		}));

		return sb.toString();
	}

	/**
	 * Version of one named module, with the column sized to that module's version. An unknown name
	 * returns "Not Found Module: " followed by the name.
	 */
	public String _v(final String name) {
		Module module = ContextHolder.context.getModule(name);
		if (module != null) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> version = new HashMap<String, String>();
			version.put("MODULE", module.getName());
			version.put("VERSION", module.getVersion());
			list.add(version);

			StringBuilder sb = new StringBuilder();
			sb.append(PrintUtils.formate(list, 10, new MapViewCallback() {

				@Override
				public Object processValue(String key, Object value) {
					return value;
				}

				@Override
				public String[] keys() {
					return new String[] { "MODULE", "VERSION" };
				}

				@Override
				public int column(String key) {

					if ("VERSION".equals(key)) {
						return module.getVersion().length() + 2;
					}
					return -1;
				}
			}));
			return sb.toString();
		}
		return "Not Found Module: " + name;
	}
	
	/**
	 * With no argument, the blank-name branch of _export(String) runs and lists the shared classes
	 * of every module.
	 */
	public String _export() {
		return _export(null);
	}

	/**
	 * Lists shared classes as NUM, MODULE and CLASS rows. It tracks the longest module and class
	 * names so the columns fit the data. Both running maxima start at 10.
	 */
	public String _export(String name) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        StringBuilder sb = new StringBuilder();
        int moduleMaxLength = 10;
        int classMaxLength = 10;
        int num = 0;
        if (StringUtils.isBlank(name)) {
            List<Module> moduleList = ContextHolder.context.getModules();
            for (Module module : moduleList) {
                List<Class<?>> moduleExportClassList = sharedClassService.getSharedClassList(module.getName());
                for (Class<?> klass : moduleExportClassList) {
                    if (module.getName().length() > moduleMaxLength) {
                        moduleMaxLength = module.getName().length();
                    }
                    if (klass.getName().length() > classMaxLength) {
                        classMaxLength = klass.getName().length();
                    }
                    // NUM keeps counting across modules rather than restarting. For example, 3
                    // classes in the first module and 2 in the second give rows numbered 1 to 5.
                    num++;
                    Map<String, String> moduleExport = new HashMap<String, String>(4);
                    moduleExport.put("NUM",  String.valueOf(num));
                    moduleExport.put("MODULE", module.getName());
                    moduleExport.put("CLASS", klass.getName());
                    list.add(moduleExport);
                }
            }

        } else {
            // For a named module, moduleMaxLength is replaced by that name's length, not compared
            // against it. The module column therefore follows the typed name, before the floor
            // below is applied.
            List<Class<?>> classList = sharedClassService.getSharedClassList(name);
            moduleMaxLength = name.length();
            for (Class<?> klass : classList) {
                if (klass.getName().length() > classMaxLength) {
                    classMaxLength = klass.getName().length();
                }
                num++;
                Map<String, String> moduleExport = new HashMap<String, String>(4);
                moduleExport.put("NUM",  String.valueOf(num));
                moduleExport.put("MODULE", name);
                moduleExport.put("CLASS", klass.getName());
                list.add(moduleExport);
            }
        }

        // The module column is never narrower than 6, the length of the "MODULE" heading. For
        // example, "export hsf" gives a name length of 3, raised to 6, while the all-modules
        // branch already starts at 10.
        final int moduleLength = (moduleMaxLength > 6 ? moduleMaxLength : 6);
        final int classLength = classMaxLength;
        sb.append(PrintUtils.formate(list, 10, new MapViewCallback() {

            @Override
            public Object processValue(String key, Object value) {
                if ("CLASS".equals(key)) {
                    // Class names are right-padded to the longest class name. For example, with a
                    // maximum of 40, a 25-character name gains 15 spaces.
                    return StringUtils.rightPad(value.toString(), classLength);
                }
                return value;
            }

            @Override
            public String[] keys() {
                return new String[] {
                        "NUM", "MODULE", "CLASS"
                };
            }

            @Override
            public int column(String key) {
                if ("MODULE".equals(key)) {
                    return moduleLength;
                } else if ("CLASS".equals(key)) {
                    return classLength;
                } else if ("NUM".equals(key)) {
                    return 4;
                }
                return -1;
            }

        }));

        return sb.toString();
    }

    /**
     * Searches every module's shared classes for fully qualified names that contain the given
     * text. The search is case-sensitive, and an empty string matches every class because
     * contains("") is true.
     */
    public String _find(String className) {
        if (className == null) {
            return "Must input ClassName";
        }
        StringBuilder sb = new StringBuilder();
        int moduleMaxLength = 10;
        int classMaxLength = 10;
        int num = 0;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // This local lookup hides the field of the same name and fetches the service afresh on
        // every call.
        SharedClassService sharedClassService = ContextHolder.context.getService(SharedClassService.class);
        List<Module> moduleList = ContextHolder.context.getModules();
        for (Module module : moduleList) {
            List<Class<?>> classList = sharedClassService.getSharedClassList(module.getName());
            for (Class<?> clazz : classList) {
                // Widths and NUM are updated only for matching classes. With no matches, the table
                // gets no rows, and both widths stay at their floor of 10.
                if (clazz.getName().contains(className)) {
                    Map<String, String> moduleExport = new HashMap<String, String>(4);
                    if (module.getName().length() > moduleMaxLength) {
                        moduleMaxLength = module.getName().length();
                    }
                    if (clazz.getName().length() > classMaxLength) {
                        classMaxLength = clazz.getName().length();
                    }
                    num++;
                    moduleExport.put("NUM",  String.valueOf(num));
                    moduleExport.put("MODULE", module.getName());
                    moduleExport.put("CLASS", clazz.getName());
                    list.add(moduleExport);
                }
            }
        }
        final int moduleLength = moduleMaxLength;
        final int classLength = classMaxLength;
        sb.append(PrintUtils.formate(list, 10, new MapViewCallback() {

            @Override
            public Object processValue(String key, Object value) {
                if ("CLASS".equals(key)) {
                    return StringUtils.rightPad(value.toString(), classLength);
                }
                return value;
            }

            @Override
            public String[] keys() {
                return new String[] {
                        "NUM", "MODULE", "CLASS"
                };
            }

            @Override
            public int column(String key) {
                if ("MODULE".equals(key)) {
                    return moduleLength;
                } else if ("CLASS".equals(key)) {
                    return classLength;
                } else if ("NUM".equals(key)) {
                    return 4;
                }
                return -1;
            }

        }));

        return sb.toString();
    }

    /**
     * Renders the source of a class loaded through the named module's loader, without touching the
     * shared Source_Class_Loader. Module names are compared ignoring case.
     */
    public String _source(String name, String module) {
        ClassLoader mcl = null;
        try {
            List<Module> modules = ContextHolder.context.getModules();
            for (Module m : modules) {
                if (m.getName().equalsIgnoreCase(module)) {
                    mcl = m.getClassLoader();
                    break;
                }
            }
        } catch (Throwable t) {
        }

        // An error while listing modules is swallowed, so it ends up here with the same message as
        // an unknown module name.
        if (mcl == null) {
            return "Failed to use ClassLoader with module: " + module;
        }

        return source(name, mcl);
    }

    /**
     * Uses whatever loader the last successful _use set, or this class's own loader if _use has
     * not succeeded yet.
     */
    public String _source(String name) {
        return source(name, Source_Class_Loader);
    }

    /**
     * Returns a header followed by generated Java source for one class, read back from the file
     * that generateJavaFile reports. Any Throwable along the way becomes a message suggesting
     * "use", not an exception.
     */
    private String source(String name, ClassLoader classLoader) {
        try {
            // A name ending in ".class" is taken as a path to a class file and passed on as given.
            // The classLoader argument plays no part in this branch.
            if (name.endsWith(".class")) {
                String sourceFile = ClassDecompiler.generateJavaFile(name, params);
                StringBuilder sb = new StringBuilder();
                sb.append("location=" + name + ", source=\n\n");
                sb.append(PandoraQosUtils.readFile(sourceFile));
                return sb.toString();

            } else {
                // Otherwise the name is a binary class name, and the class's code-source location
                // decides how its bytes are found.
                Class<?> clazz = classLoader.loadClass(name);
                if (clazz != null && clazz.getProtectionDomain() != null
                        && clazz.getProtectionDomain().getCodeSource() != null) {
                    URL url = clazz.getProtectionDomain().getCodeSource().getLocation();
                    if (url != null) {
                        String file = url.getFile();

                        String sourceFile = null;
                        String location = null;
                        // A code-source path containing "jar" is treated as an archive. The class
                        // bytes are then read from the class itself by turning dots into slashes;
                        // for example, com.taobao.x.X becomes "/com/taobao/x/X.class".
                        if (file.indexOf("jar") >= 0) {
                            // from jar?
                            InputStream is = clazz.getResourceAsStream("/" + name.replace('.', '/')
                                    + ".class");
                            // The archive form passes the stream and the Class object as well as a
                            // label. For example, /a/b/x.jar with com.taobao.x.X gives the label
                            // "/a/b/x.jar!/com/taobao/x/X.class".
                            sourceFile = ClassDecompiler.generateJavaFile(file + "!/"
                                    + name.replace('.', '/') + ".class", is, clazz, params);
                            location = (file + "!/" + name.replace('.', '/') + ".class");
                        } else {
                            // For a directory location, the relative class path is appended
                            // directly. For example, "/app/classes/" gives
                            // "/app/classes/com/taobao/x/X.class", which is then read as a plain
                            // file.
                            location = file + name.replace('.', '/') + ".class";
                            sourceFile = ClassDecompiler.generateJavaFile(location, params);
                        }

                        StringBuilder sb = new StringBuilder();
                        // The output shows both the loader that defined the class and the loader
                        // the lookup was made through, and these can differ when loading is
                        // delegated.
                        sb.append("location=" + location + "\n" + "classLoader=" + clazz.getClassLoader()
                                + "\n");
                        sb.append("sourceLoader=" + classLoader + "\n");
                        sb.append(PandoraQosUtils.readFile(sourceFile));
                        return sb.toString();
                    } else {
                        return "Unknown Source";
                    }

                } else if (clazz == null) {
                    return "Unknown Source";
                } else {
                    // A class with no code source, or no protection domain, gets only the two
                    // loader lines and no source text.
                    StringBuilder sb = new StringBuilder();
                    sb.append("location=unknown" + "\n" + "classLoader=" + clazz.getClassLoader()
                            + "\n");
                    sb.append("sourceLoader=" + classLoader + "\n");
                    return sb.toString();
                }
            }

        } catch (Throwable t) {
            return "Exception happened, try 'use moduleName' to switch classLoader. " + t;
        }
    }

    /**
     * Shows a resource or file using the shared Source_Class_Loader, so the help text asks for
     * "use" first.
     */
    public String _view(String location) {
        return view(location, Source_Class_Loader);
    }

    /**
     * Same as the one-argument form, but it finds a loader by module name, ignoring case, and
     * leaves the shared loader unchanged.
     */
    public String _view(String location, String module) {
        ClassLoader mcl = null;
        try {
            List<Module> modules = ContextHolder.context.getModules();
            for (Module m : modules) {
                if (m.getName().equalsIgnoreCase(module)) {
                    mcl = m.getClassLoader();
                    break;
                }
            }
        } catch (Throwable t) {
        }

        if (mcl == null) {
            return "Failed to use ClassLoader with module: " + module;
        }

        return view(location, mcl);
    }

    /**
     * Returns "location=" followed by the resource text. Any Throwable is caught and becomes a
     * message suggesting "use".
     */
    private String view(String location, ClassLoader classLoader) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("location=" + location + "\n");

            if (location.indexOf("jar!") >= 0) {
                String fileName = location.substring(location.indexOf("jar!") + 5);
                InputStream is = classLoader.getResourceAsStream(fileName);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                sb.append("classLoader=" + classLoader + "\n");

                String line = null;
                try {
                    // Each line is re-terminated with "\n". A read error ends the loop quietly and
                    // keeps whatever was read, and the finally block closes the reader either way.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {

                    }
                }
            } else {
                // Without "jar!", the location is read directly as a file path, and no class
                // loader is involved.
                sb.append(PandoraQosUtils.readFile(location));
            }
            return sb.toString();

        } catch (Throwable t) {
            return "Exception occur, try 'use moduleName' to switch classLoader. " + t;
        }
    }

    /**
     * Switches the shared source loader to the named module's loader, matching the name ignoring
     * case, and on success returns the _current table. Errors while listing modules are swallowed
     * and reported as "Not Found Module".
     */
    public String _use(String moduleName) {
        // get classloader

        Module module = null;
        try {
            List<Module> modules = ContextHolder.context.getModules();
            for (Module m : modules) {
                if (m.getName().equalsIgnoreCase(moduleName)) {
                    module = m;
                    break;
                }
            }
        } catch (Throwable t) {
        }

        if (module == null) {
            return "Not Found Module: " + moduleName;
        } else {
            // The field is static, so this switch applies to every instance and to every later
            // one-argument source, view and current call.
            Source_Class_Loader = module.getClassLoader();
            return _current();
        }
    }

	/**
	 * Lists each module with the class name of its command provider, or "-" if it has none.
	 * Returns null when the context gives no module list.
	 */
	public String _provider() {
		List<Module> modules = ContextHolder.context.getModules();
		if (modules != null) {
			StringBuilder sb = new StringBuilder();

			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			int maxProviderNameLength = 0;
			for (Module m : modules) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("VERSION", m.getVersion());
				map.put("PRIORITY", String.valueOf(m.getPriority()));

				CommandProvider cp = commandManager.findCommandProvider(m.getName());
				if (cp == null) {
					map.put("PROVIDER_NAME", "-");
				} else {
					map.put("PROVIDER_NAME", cp.getClass().getName());
				}
				// The length is checked after the "-" placeholder is set, so modules without a
				// provider still count toward the column width, with a length of 1.
				if (map.get("PROVIDER_NAME").length() > maxProviderNameLength) {
					maxProviderNameLength = map.get("PROVIDER_NAME").length();
				}
				map.put("NAME", m.getName());
				list.add(map);
			}
			final int providerNameLength = maxProviderNameLength;
			sb.append(PrintUtils.formate(list, 10, new MapViewCallback() {

				@Override
				public Object processValue(String key, Object value) {
					return value;
				}

				@Override
				public String[] keys() {
					return new String[] { "PRIORITY", "NAME", "VERSION", "PROVIDER_NAME" };
				}

				@Override
				public int column(String key) {
					if ("PROVIDER_NAME".equals(key)) {
						// The provider column is sized to the longest provider class name plus
						// two.
						return providerNameLength + 2;
					} else if ("VERSION".equals(key)) {
						return 20;
					} else if ("PRIORITY".equals(key)) {
						return 10;
					} else if ("STATE".equals(key)) {
						return 10;
					} else if ("NAME".equals(key)) {
						return 30;
					}
					return -1;
				}
			}));

			return sb.toString();
		}
		return null;
	}

	/**
	 * Lists the command invokers of one module, with the parameter types of each invoker's method.
	 * If the module has no invokers, it falls back to the full provider table from _provider().
	 */
	public String _provider(String moduleName) {
		List<CommandInvoker> invokers = commandManager.findCommandInvokerList(moduleName);
		if (!invokers.isEmpty()) {
			StringBuilder sb = new StringBuilder();

			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			int maxCommandLength = 0;
			int maxArgsLength = 0;
			for (CommandInvoker commandInvoker : invokers) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("COMMAND", commandInvoker.getName());

				// The argument text is built from the reflected Method's parameter types, so it
				// matches the method's real signature.
				Class<?>[] classes = commandInvoker.getMethod().getParameterTypes();

				StringBuilder args = new StringBuilder();
				// Simple type names are joined with ", " and no trailing separator. For example, a
				// method taking (String, String) shows "(String, String)".
				for (int i = 0; i < classes.length; i++) {
					Class<?> klass = classes[i];
					if (i < classes.length - 1) {
						args.append(klass.getSimpleName()).append(", ");
					} else {
						args.append(klass.getSimpleName());
					}
				}

				// A method with no parameters shows "-" rather than empty parentheses.
				if (args.length() == 0) {
					map.put("ARGS", "-");
				} else {
					map.put("ARGS", "(" + args.toString() + ")");
				}
				if (map.get("COMMAND").length() > maxCommandLength) {
					maxCommandLength = map.get("COMMAND").length();
				}
				if (map.get("ARGS").length() > maxArgsLength) {
					maxArgsLength = map.get("ARGS").length();
				}
				list.add(map);
			}
			final int commandLength = maxCommandLength;
			final int argsLength = maxArgsLength;
			sb.append(PrintUtils.formate(list, 10, new MapViewCallback() {

				@Override
				public Object processValue(String key, Object value) {
					return value;
				}

				@Override
				public String[] keys() {
					return new String[] { "COMMAND", "ARGS" };
				}

				@Override
				public int column(String key) {
					if ("COMMAND".equals(key)) {
						return commandLength + 2;
					} else if ("ARGS".equals(key)) {
						return argsLength + 2;
					}
					return -1;
				}
			}));

			return sb.toString();
		}
		return _provider();
	}

	/**
	 * The CommandAlias annotation gives "bye" and "exit" as further names for quit. This method
	 * only returns the text "close!" and does nothing else here.
	 */
	@CommandAlias({ "bye", "exit" })
	public String _quit() {
		return "close!";
	}

	/**
	 * Always reports the "pandora-qos-service" module as OK, without checking anything.
	 */
	public ModuleStatus _status() {
		ModuleStatus ms = new ModuleStatus();
		ms.setModuleName("pandora-qos-service");
		ms.setOk(true);
		ms.setStatus("OK");
		return ms;
	}

}
