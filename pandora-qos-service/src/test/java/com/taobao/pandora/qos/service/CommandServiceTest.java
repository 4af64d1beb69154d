package com.taobao.pandora.qos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.common.domain.ModuleStatus;
import com.taobao.pandora.qos.annotation.CommandAlias;
import com.taobao.pandora.qos.domain.Command;
import com.taobao.pandora.qos.domain.CommandInterceptor;
import com.taobao.pandora.qos.exception.NoSuchCommandException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * CommandManager and CommandExecutor as ServiceFactory makes them.
 */
public class CommandServiceTest {

    public static class Provider implements CommandProvider {
        public ModuleStatus _status() {
            return null;
        }

        public String getHelp() {
            return "help!";
        }

        public String getHelp(String appname) {
            return "";
        }

        @CommandAlias({ "list", " " })
        public String _ls(String dir) {
            return "listed " + dir;
        }

        public String _fail() {
            throw new IllegalStateException("boom");
        }
    }

    private final CommandManager  manager  = ServiceFactory.getService(CommandManager.class);

    private final CommandExecutor executor = ServiceFactory.getService(CommandExecutor.class);

    @Test
    public void registrationNamesCommandsAfterMethodsAndAliases() {
        // getHelp, _status, _ls, its alias "list" (the blank one is skipped), _fail
        assertEquals(5, manager.registerCommandProvider("reg", Provider.class));
        assertEquals(0, manager.registerCommandProvider("reg", Provider.class));
        assertEquals(0, manager.registerCommandProvider("other", String.class));
        assertEquals("getHelp", manager.findCommandInvoker("reg", "help", 0).getMethod().getName());
        assertEquals("_ls", manager.findCommandInvoker("reg", "list", 1).getMethod().getName());
        assertNull(manager.findCommandInvoker("reg", "ls", 0));
    }

    @Test
    public void executorRunsInterceptorsAroundTheCommand() {
        manager.registerCommandProvider("exe", Provider.class);
        final List<String> events = new ArrayList<String>();
        executor.addCommandInterceptor(new CommandInterceptor() {
            public void beforeExecute(Command command) {
                events.add("before " + command.getName());
            }

            public void afterExecute(Command command, Object result) {
                events.add("after " + result);
            }

            public void onExceptionHappen(Command command, Exception ex) {
                events.add("exception " + ex.getCause().getMessage());
            }
        });
        assertEquals("listed x", executor.execute(command("ls", "x")));
        try {
            executor.execute(command("nosuch"));
            fail();
        } catch (NoSuchCommandException e) {
            assertEquals("not found command invoker [group:exe,name:nosuch,argLength:0]", e.getMessage());
        }
        try {
            executor.execute(command("fail"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("boom", e.getCause().getCause().getMessage());
        }
        assertEquals(Arrays.asList("before ls", "after listed x", "before nosuch", "before fail", "exception boom"),
            events);
    }

    private static Command command(String name, Object... args) {
        Command command = new Command();
        command.setGroup("exe");
        command.setName(name);
        command.setArgs(args);
        return command;
    }
}
