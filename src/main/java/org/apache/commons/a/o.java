package org.apache.commons.a;

import java.lang.reflect.InvocationTargetException;

/**
 * Plays the part of commons-beanutils' PropertyUtils: reads and writes a bean property through
 * the p held by c.a().
 */
public class o {

    public static Object a(Object bean, String name) throws NoSuchMethodException, InvocationTargetException {
        return c.a().c().c(bean, name);
    }

    public static void a(Object bean, String name, Object value) throws NoSuchMethodException, InvocationTargetException {
        c.a().c().a(bean, name, value);
    }
}
