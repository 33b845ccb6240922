package org.apache.commons.a;

import java.lang.reflect.InvocationTargetException;

/**
 * Plays the part of commons-beanutils' BeanUtils: a bean property converted to a String.
 */
public class b_2 {

    public static String a(Object bean, String name) throws NoSuchMethodException, InvocationTargetException {
        return c.a().b(bean, name);
    }
}
