package org.apache.commons.a;

import org.apache.commons.beanutils.ConvertUtilsBean;

/**
 * Plays the part of commons-beanutils' ConvertUtilsBean: the instance is the one held by c.a().
 */
public class g extends ConvertUtilsBean {

    public static g a() {
        return c.a().b();
    }

    public String a(Object value) {
        return convert(value);
    }

    public Object a(String value, Class clazz) {
        return convert(value, clazz);
    }

    public Object a(Object value, Class clazz) {
        return convert(value, clazz);
    }
}
