/*
 * Declares a final type holding a group, a name, an argument count and a java.lang.reflect.Method
 * through getter and setter pairs, but each constructor and method throws a RuntimeException
 * naming the class loader that loaded it. Nothing is stored, so setMethod followed by getMethod
 * never returns the Method that was passed in. Loading and referencing the type succeed; the
 * exception comes on construction or on any member call.
 */
package com.taobao.pandora.qos.domain;

import java.lang.reflect.Method;

// Placeholder class; the real implementation is supplied by the Pandora container.
public final class CommandInvoker {
    /**
     * The only constructor throws and the class is final, so neither new CommandInvoker() nor a
     * subclass can produce an instance.
     */
    public CommandInvoker() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.CommandInvoker was loaded by " + CommandInvoker.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public String getGroup() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.CommandInvoker was loaded by " + CommandInvoker.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public void setGroup(String group) {
        throw new RuntimeException("com.taobao.pandora.qos.domain.CommandInvoker was loaded by " + CommandInvoker.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public String getName() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.CommandInvoker was loaded by " + CommandInvoker.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public void setName(String name) {
        throw new RuntimeException("com.taobao.pandora.qos.domain.CommandInvoker was loaded by " + CommandInvoker.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    /**
     * getArgsLength declares an int but never returns one, so no count, zero included, reaches the
     * caller; the exception is the only outcome.
     */
    public int getArgsLength() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.CommandInvoker was loaded by " + CommandInvoker.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public void setArgsLength(int argsLength) {
        throw new RuntimeException("com.taobao.pandora.qos.domain.CommandInvoker was loaded by " + CommandInvoker.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    /**
     * No Method object is handed back, so code that would call invoke on the result gets this
     * RuntimeException first.
     */
    public Method getMethod() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.CommandInvoker was loaded by " + CommandInvoker.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    /**
     * The Method argument is neither checked nor kept; a null argument and a valid Method lead to
     * the same exception.
     */
    public void setMethod(Method method) {
        throw new RuntimeException("com.taobao.pandora.qos.domain.CommandInvoker was loaded by " + CommandInvoker.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    /**
     * toString throws, so printing or concatenating an invoker raises this exception instead of
     * producing text.
     */
    public String toString() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.CommandInvoker was loaded by " + CommandInvoker.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }
}
