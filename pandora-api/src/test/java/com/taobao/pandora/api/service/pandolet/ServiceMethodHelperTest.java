/*
 * Checks how ServiceMethodHelper.findServiceMethod chooses a @Service method of a pandolet for a
 * request. A callee that names a method wins; otherwise the request's parameter names decide. When
 * nothing matches, this helper throws PandoraException instead of returning a method.
 */
package com.taobao.pandora.api.service.pandolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.taobao.pandora.api.annotation.Parameter;
import com.taobao.pandora.api.annotation.Service;
import com.taobao.pandora.common.exception.PandoraException;

public class ServiceMethodHelperTest {

    public static class Calc extends PandoletSupport {
        public String getName() {
            return "calc";
        }

        @Service
        public int square(@Parameter(name = "x") int x) {
            return x * x;
        }

        @Service
        public int sum(@Parameter(name = "a") int a, @Parameter(name = "b") int b) {
            return a + b;
        }
    }

    /**
     * Every parameter value is "3", so only the callee and the listed names influence the choice.
     */
    private static PandoletRequest request(final String callee, final String... names) {
        return new PandoletRequest() {
            public Object getRequestParameter(String name) {
                return "3";
            }

            public Iterator<String> getRequestParameterNames() {
                List<String> list = Arrays.asList(names);
                return list.iterator();
            }

            public String getCallee() {
                return callee;
            }
        };
    }

    @Test
    public void choosesByNameThenByParameterNames() throws Exception {
        Calc calc = new Calc();
        // square is picked by callee even though a and b are sum's parameter names.
        assertEquals("square", ServiceMethodHelper.findServiceMethod(calc, request("square", "a", "b")).getName());
        assertEquals("sum", ServiceMethodHelper.findServiceMethod(calc, request(null, "a", "b")).getName());
        // An unknown callee falls back to the names, and b by itself selects sum.
        assertEquals("sum", ServiceMethodHelper.findServiceMethod(calc, request("nope", "b")).getName());
    }

    @Test
    public void noMatchingMethodThrows() {
        Calc calc = new Calc();
        // One request has no callee and no names, and the other mixes x from square with a from
        // sum. Both must throw.
        for (PandoletRequest r : new PandoletRequest[] { request(null), request("nope", "x", "a") }) {
            try {
                ServiceMethodHelper.findServiceMethod(calc, r);
                fail();
            } catch (PandoraException expected) {
            }
        }
    }
}
