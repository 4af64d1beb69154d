/*
 * Fluent builder contract shared by request and response builders: each setter returns X for
 * chaining, typed setters take varargs values, and build yields Y.
 */
package com.taobao.pandora.api.service.pandolet;

interface ParametersBuilder<X, Y> {

    public X name(String name);

    public X stringValue(String... val);

    public X boolValue(boolean... val);

    public X byteValue(byte... val);

    public X charValue(char... val);

    public X shortValue(short... val);

    public X intValue(int... val);

    public X longValue(long... val);

    public X doubleValue(double... val);

    public X floatValue(float... val);

    public Y build();

}
