/*
 * Checks how MainClassUtils reads and strips the --mainClass option from launch arguments. When
 * the option repeats, the last value wins and each option is removed together with its value. A
 * trailing option with no value is neither read nor removed.
 */
package com.taobao.pandora.boot.loader.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MainClassUtilsTest {

    @Test
    public void mainClassOptionIsTakenAndRemoved() {
        String[] args = { "a", "--mainClass", "x.First", "b", "--mainClass", "x.Last", "c" };
        assertEquals("x.Last", MainClassUtils.detectMainClassFromArgs(args));
        assertArrayEquals(new String[] { "a", "b", "c" }, MainClassUtils.cleanMainClassFromArgs(args));
    }

    @Test
    public void trailingOptionWithoutValueStaysAnArgument() {
        String[] args = { "a", "--mainClass" };
        assertNull(MainClassUtils.detectMainClassFromArgs(args));
        assertArrayEquals(args, MainClassUtils.cleanMainClassFromArgs(args));
    }
}
