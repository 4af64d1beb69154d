/*
 * Declares a serializable type with ok, status and moduleName accessors plus equals, hashCode and
 * toString, but every member body throws a RuntimeException naming the class loader that loaded
 * it, so no value is ever stored or returned. The type can be declared, referenced and loaded
 * without error; the failure happens only when code constructs an instance or calls a member.
 */
package com.taobao.pandora.common.domain;

import java.io.Serializable;

// Placeholder class; the real implementation is supplied by the Pandora container.
public class ModuleStatus implements Serializable {

    /**
     * The throwing constructor blocks new ModuleStatus() and any subclass, since a subclass
     * constructor must call it. Standard Java deserialization does not run it, because it calls
     * the no-argument constructor of the first non-serializable superclass, here Object. A
     * deserialized instance can therefore exist, but each method call on it still throws.
     */
    public ModuleStatus() {
        throw new RuntimeException("com.taobao.pandora.common.domain.ModuleStatus was loaded by " + ModuleStatus.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public boolean isOk() {
        throw new RuntimeException("com.taobao.pandora.common.domain.ModuleStatus was loaded by " + ModuleStatus.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public void setOk(boolean ok) {
        throw new RuntimeException("com.taobao.pandora.common.domain.ModuleStatus was loaded by " + ModuleStatus.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public String getStatus() {
        throw new RuntimeException("com.taobao.pandora.common.domain.ModuleStatus was loaded by " + ModuleStatus.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public void setStatus(String status) {
        throw new RuntimeException("com.taobao.pandora.common.domain.ModuleStatus was loaded by " + ModuleStatus.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public String getModuleName() {
        throw new RuntimeException("com.taobao.pandora.common.domain.ModuleStatus was loaded by " + ModuleStatus.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public void setModuleName(String moduleName) {
        throw new RuntimeException("com.taobao.pandora.common.domain.ModuleStatus was loaded by " + ModuleStatus.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    /**
     * Because hashCode and equals throw, putting an instance in a HashMap or HashSet, or comparing
     * it with equals, fails with this RuntimeException instead of returning a result.
     */
    public int hashCode() {
        throw new RuntimeException("com.taobao.pandora.common.domain.ModuleStatus was loaded by " + ModuleStatus.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public boolean equals(Object obj) {
        throw new RuntimeException("com.taobao.pandora.common.domain.ModuleStatus was loaded by " + ModuleStatus.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    /**
     * toString throws too, so string concatenation with an instance, or passing it to
     * String.valueOf, raises the exception instead of producing text.
     */
    public String toString() {
        throw new RuntimeException("com.taobao.pandora.common.domain.ModuleStatus was loaded by " + ModuleStatus.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }
}
