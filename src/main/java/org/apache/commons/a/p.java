package org.apache.commons.a;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Plays the part of commons-beanutils' PropertyUtilsBean. An IllegalAccessException comes out
 * wrapped in an InvocationTargetException, the only checked exceptions that the callers allow.
 */
public class p extends PropertyUtilsBean {

    public Object c(Object bean, String name) throws NoSuchMethodException, InvocationTargetException {
        try {
            return getNestedProperty(bean, name);
        } catch (IllegalAccessException e) {
            throw new InvocationTargetException(e);
        }
    }

    public void a(Object bean, String name, Object value) throws NoSuchMethodException, InvocationTargetException {
        try {
            setNestedProperty(bean, name, value);
        } catch (IllegalAccessException e) {
            throw new InvocationTargetException(e);
        }
    }
}
