package org.apache.commons.a;

public class f {

    /**
     * Both overloads delegate to g.a(). The static type of src decides which overload is chosen.
     */
    public static Object a(String src, Class destClass) {
        return g.a().a(src, destClass);
    }

    public static Object a(Object src, Class destClass) {
        return g.a().a(src, destClass);
    }
}
