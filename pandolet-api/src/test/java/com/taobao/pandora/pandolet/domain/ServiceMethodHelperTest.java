package com.taobao.pandora.pandolet.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.taobao.pandora.pandolet.annotation.Parameter;
import com.taobao.pandora.pandolet.annotation.Service;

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
     * Builds a request in which every parameter reads "3", so only the callee and the listed
     * parameter names can affect which method is chosen.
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
    public void choosesByNameThenByParameterNames() {
        Calc calc = new Calc();
        // Callee "square" is chosen even though the names a and b fit sum.
        assertEquals("square", ServiceMethodHelper.findServiceMethod(calc, request("square", "a", "b")).getName());
        assertEquals("sum", ServiceMethodHelper.findServiceMethod(calc, request(null, "a", "b")).getName());
        // An unknown callee falls back to the names, and b by itself is enough to pick sum.
        assertEquals("sum", ServiceMethodHelper.findServiceMethod(calc, request("nope", "b")).getName());
    }

    @Test
    public void noMatchingMethodGivesNull() {
        Calc calc = new Calc();
        assertNull(ServiceMethodHelper.findServiceMethod(calc, request(null)));
        // x belongs to square and a belongs to sum, so no single method matches.
        assertNull(ServiceMethodHelper.findServiceMethod(calc, request("nope", "x", "a")));
    }
}
