/*
 * Checks the help table that HelpPrintUtils.formate prints for MathInvoker with columns 12
 * characters wide.
 */
package com.taobao.pandora.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.taobao.pandora.api.AbstractCommandProviderTest.MathInvoker;

public class HelpPrintUtilsTest {

    @Test
    public void printsHeaderAndWrapsDescriptionBesideParameters() {
        String table = HelpPrintUtils.formate(new MathInvoker(), 12, true, true, true);
        // The description wraps at 12 characters: "adds two who" fills the first row and "le
        // numbers" is padded on the next, beside the second parameter. The command shows as
        // math/add.
        assertEquals("----------------------------------------\n"
                     + "|(invoker/)cmd|description | parameters |\n"
                     + "----------------------------------------\n"
                     + "|math/add    |adds two who|a : first   |\n"
                     + "|            |le numbers  |b : second  |\n"
                     + "----------------------------------------\n", table);
    }

    @Test
    public void printsCommandAndDescriptionWithoutParameters() {
        // With all three flags false there is no header, no top border and no parameter column.
        assertEquals("|math/add    |adds two who|\n"
                     + "|            |le numbers  |\n"
                     + "---------------------------\n", HelpPrintUtils.formate(new MathInvoker(), 12, false, false, false));
    }
}
