/*
 * Pins the boolean results of ManagementPortUtils.isSafe for pairs of port values, covering null,
 * zero, negative and reserved-looking numbers in either position.
 */
package com.taobao.pandora.boot.spring;

import static com.taobao.pandora.boot.spring.ManagementPortUtils.isSafe;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ManagementPortUtilsTest {

    @Test
    public void reservedAndNegativeManagementPorts() {
        assertTrue(isSafe(8080, -1));
        assertFalse(isSafe(9000, 8080));
        assertFalse(isSafe(9000, 7001));
        assertFalse(isSafe(null, 8080));
    }

    @Test
    public void serverPortRules() {
        // Zero and -1 pass with a null second argument, while 9000 fails.
        assertTrue(isSafe(0, null));
        assertTrue(isSafe(-1, null));
        assertFalse(isSafe(9000, null));
        // equal values above 127 are distinct Integer objects
        assertFalse(isSafe(new Integer(9000), new Integer(9000)));
        assertTrue(isSafe(9000, 7002));
    }

    @Test
    public void noServerPort() {
        // With a null first argument, the second decides: null fails, 7002 passes.
        assertFalse(isSafe(null, null));
        assertTrue(isSafe(null, 7002));
    }
}
