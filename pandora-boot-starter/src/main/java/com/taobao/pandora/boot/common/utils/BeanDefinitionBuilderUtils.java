/*
 * Copies named properties of an object into a Spring BeanDefinitionBuilder as property values.
 * Each name is read through SpEL's ReflectivePropertyAccessor, which resolves a getter or field on
 * the object's class.
 */
package com.taobao.pandora.boot.common.utils;

import java.util.List;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.expression.AccessException;
import org.springframework.expression.TypedValue;
import org.springframework.expression.spel.support.ReflectivePropertyAccessor;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * The utilities of {@link org.springframework.beans.factory.support.BeanDefinitionBuilder}.
 */
public class BeanDefinitionBuilderUtils {

    /**
     * Add fields from getter method result.
     */
    public static void addFieldsFromGetterMethod(BeanDefinitionBuilder builder, Object object, List<String> fields) {
        StandardEvaluationContext evaluationContext = new StandardEvaluationContext();
        ReflectivePropertyAccessor accessor = new ReflectivePropertyAccessor();
        for (String field : fields) {
            TypedValue typedValue = null;
            try {
                // A name with no readable getter or field makes the accessor throw, and this is
                // rethrown as IllegalArgumentException. One bad name stops the loop, and
                // properties added for earlier names stay on the builder.
                typedValue = accessor.read(evaluationContext, object, field);
            } catch (AccessException e) {
                throw new IllegalArgumentException(String.format("Try to read field: %s from %s fail.", field,
                        object.getClass().getName()), e);
            }
            Object value = typedValue.getValue();
            // Null results are skipped rather than set as explicit nulls. For example, fields
            // ["a","b"] with getA()=1 and getB()=null add only a=1.
            if (value != null) {
                builder.addPropertyValue(field, typedValue.getValue());
            }
        }
    }
}
