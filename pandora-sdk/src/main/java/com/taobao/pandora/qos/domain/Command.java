/*
 * Declares a final type carrying group, name, argument array and client values through getter and
 * setter pairs, but every constructor and method throws a RuntimeException that reports the class
 * loader, so no state is kept between a setter and its getter. The class loads without error; the
 * exception surfaces at construction or on the first member call.
 */
package com.taobao.pandora.qos.domain;

// Placeholder class; the real implementation is supplied by the Pandora container.
public final class Command {
    /**
     * The class is final and its only constructor throws, so no instance can be made through new
     * or through a subclass; the instance methods below are reached only if an instance is created
     * without running this constructor.
     */
    public Command() {
        // The message is built on each call by string concatenation; if the bootstrap loader
        // loaded the class, getClassLoader() returns null and the text reads "null".
        throw new RuntimeException("com.taobao.pandora.qos.domain.Command was loaded by " + Command.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public String getGroup() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.Command was loaded by " + Command.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public void setGroup(String group) {
        throw new RuntimeException("com.taobao.pandora.qos.domain.Command was loaded by " + Command.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public String getName() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.Command was loaded by " + Command.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public void setName(String name) {
        throw new RuntimeException("com.taobao.pandora.qos.domain.Command was loaded by " + Command.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public Object[] getArgs() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.Command was loaded by " + Command.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    /**
     * Whatever array is passed, whether null or empty, it is not stored; the call throws before
     * using the argument.
     */
    public void setArgs(Object[] args) {
        throw new RuntimeException("com.taobao.pandora.qos.domain.Command was loaded by " + Command.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public Object getClient() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.Command was loaded by " + Command.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public void setClient(Object client) {
        throw new RuntimeException("com.taobao.pandora.qos.domain.Command was loaded by " + Command.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    /**
     * toString throws as well, so concatenating a Command into a string or passing it to
     * String.valueOf fails with this exception.
     */
    public String toString() {
        throw new RuntimeException("com.taobao.pandora.qos.domain.Command was loaded by " + Command.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }
}
