package com.taobao.pandora.service.pandolet;

import java.lang.reflect.Array;

/**
 * Base class of parameter pair builder
 * @param <X>
 * @param <Y>
 */
abstract class ParametersBuilder<X, Y> {

    protected Parameters parameters   = null;

    /**
     * This is non-null only between name() and the value call that follows, so calls must
     * alternate name, value, name, value.
     */
    private String       currentName  = null;

    ParametersBuilder() {
        parameters = new Parameters();
    }

    /**
     * Use name() method to bind onto the following value() method.
     *
     * @param name
     * @return this
     */
    public X name(String name) {
        // Calling name() twice without a value in between throws, so no name is left without a
        // value.
        ensureNameState();
        this.currentName = name;
        return (X) this;
    }

    /**
     * Put a string value into the parameter.
     *
     * @param value
     * @return
     */
    public X stringValue(String... value) {
        return internalValue(unwrap(value));
    }

    /**
     * Put a boolean value into the parameter.
     *
     * @param value
     * @return
     */
    public X boolValue(boolean... value) {
        return internalValue(unwrap(value));
    }

    /**
     * Put a byte value into the parameter.
     *
     * @param value
     * @return
     */
    public X byteValue(byte... value) {
        return internalValue(unwrap(value));
    }

    /**
     * Put a char value into the parameter.
     *
     * @param value
     * @return
     */
    public X charValue(char... value) {
        return internalValue(unwrap(value));
    }

    /**
     * Put a short value into the parameter.
     *
     * @param value
     * @return
     */
    public X shortValue(short... value) {
        return internalValue(unwrap(value));
    }

    /**
     * Put an int value into the parameter.
     *
     * @param value
     * @return
     */
    public X intValue(int... value) {
        return internalValue(unwrap(value));
    }

    /**
     * Put a long value into the parameter.
     *
     * @param value
     * @return
     */
    public X longValue(long... value) {
        return internalValue(unwrap(value));
    }

    /**
     * Put a double value into the parameter.
     *
     * @param value
     * @return
     */
    public X doubleValue(double... value) {
        return internalValue(unwrap(value));
    }

    /**
     * Put a float value into the parameter.
     *
     * @param value
     * @return
     */
    public X floatValue(float... value) {
        return internalValue(unwrap(value));
    }

    /**
     * The builder is not reset after build(), so further name and value calls write into the
     * Parameters already held by built objects.
     */
    abstract Y build();

    private X internalValue(Object value) {
        ensureValueState();
        parameters.setParameter(currentName, value);
        // Clearing the name forces a fresh name() before the next value.
        currentName = null;
        return (X) this;
    }

    private Object unwrap(Object value) {
        // A single vararg is stored as its element, for example intValue(5) stores Integer 5. Zero
        // or several values are stored as the whole array, so intValue(1, 2) stores int[]{1, 2}
        // and intValue() stores an empty int[].
        if (value.getClass().isArray() && Array.getLength(value) == 1) {
            return Array.get(value, 0);
        } else {
            return value;
        }
    }

    private void ensureNameState() {
        // This guard is what lets a value call consume exactly one pending name.
        if (currentName != null) {
            throw new IllegalStateException(
                "name() has been called but the corresponding value() has not");
        }
    }

    private void ensureValueState() {
        if (currentName == null) {
            throw new IllegalStateException("name() method must be called before value()");
        }
    }
}
