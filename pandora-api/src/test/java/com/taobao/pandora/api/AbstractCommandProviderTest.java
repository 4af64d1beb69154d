/*
 * Tests AbstractCommandProvider.invoke. It is given an invoker name, a method name and arguments,
 * either as a map keyed by @Parameter name or as a positional list. The provider returns the
 * command's string result and returns a parsing failure as text. It rejects an unknown invoker or
 * command with PandoraRuntimeException.
 */
package com.taobao.pandora.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.taobao.pandora.api.annotation.Description;
import com.taobao.pandora.api.annotation.Parameter;
import com.taobao.pandora.common.domain.ModuleStatus;
import com.taobao.pandora.common.exception.PandoraRuntimeException;

public class AbstractCommandProviderTest {

    /**
     * Also used by HelpPrintUtilsTest, which lists this command as add, without the leading
     * underscore.
     */
    public static class MathInvoker implements CommandInvoker {
        public String getName() {
            return "math";
        }

        @Description("adds two whole numbers")
        public String _add(@Parameter(name = "a", description = "first") int a, @Parameter(name = "b", description = "second") int b) {
            return String.valueOf(a + b);
        }
    }

    static class Provider extends AbstractCommandProvider {
        @Override
        protected Map<String, CommandInvoker> getInvokers() {
            Map<String, CommandInvoker> invokers = new HashMap<String, CommandInvoker>();
            // Registered under "math", the same name invoke is called with.
            invokers.put("math", new MathInvoker());
            return invokers;
        }

        public ModuleStatus _status() {
            return new ModuleStatus();
        }
    }

    @Test
    public void dispatchesByNameAndPosition() {
        Provider provider = new Provider();
        Map<String, String> named = new HashMap<String, String>();
        named.put("a", "2");
        named.put("b", "3");
        // Named: a=2 and b=3 give "5".
        assertEquals("5", provider.invoke("math", "_add", named));
        // Positional: the list fills a then b, so 3 + 4 gives "7".
        assertEquals("7", provider.invoke("math", "_add", Arrays.asList("3", "4")));
    }

    @Test
    public void missingOrBadArgumentsDoNotThrow() {
        Provider provider = new Provider();
        // missing trailing argument takes the type's default
        assertEquals("3", provider.invoke("math", "_add", Collections.singletonList("3")));
        // Parsing "x" as int fails, and the test expects the exception's toString as the result
        // instead of a thrown error.
        assertEquals("java.lang.NumberFormatException: For input string: \"x\"",
                     provider.invoke("math", "_add", Arrays.asList("x", "1")));
    }

    @Test
    public void unknownInvokerOrCommandIsRejected() {
        Provider provider = new Provider();
        // An unknown invoker, and the name add without its underscore, must both throw.
        for (String[] call : new String[][] { { "nope", "_add" }, { "math", "add" } }) {
            try {
                provider.invoke(call[0], call[1], Collections.<String> emptyList());
                fail(Arrays.toString(call));
            } catch (PandoraRuntimeException expected) {
            }
        }
    }
}
