package org.apache.commons.a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Evaluates an expression against a bean with one collaborator and converts the result to a String
 * with the other.
 */
public class c {

    public static c a() {
        return (c)a.b();
    }

    public c(g stringifier, p evaluator) {
        this.c = stringifier;
        this.d = evaluator;
    }

    public c() {
        this(new g(), new p());
    }

    public String a(Object bean, String expression)

            throws NoSuchMethodException, InvocationTargetException {

        Object r = c().c(bean, expression);
        return b().a(r);

    }

    /**
     * Behaves exactly like a(Object, String).
     */
    public String b(Object bean, String expression) throws NoSuchMethodException, InvocationTargetException {

        return a(bean, expression);
    }

    public g b() {
        return c;
    }

    public p c() {
        return d;
    }

    /**
     * Sets cause as t's cause through reflection. Returns false when initCause is unavailable,
     * when cause is null, or when the call throws, for example because a cause was already set.
     */
    public boolean a(Throwable t, Throwable cause) {
        if (e != null && cause != null) {

            try {

                e.invoke(t, new Object[] { cause });
            } catch (Throwable t1) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private g c;

    private p d;

    private static final d a =
            new d() {
                @Override
                protected Object a() {
                    return new c();
                }
            };

    /**
     * Looked up once at class load. The value is null when Throwable lacks initCause, and then
     * a(Throwable, Throwable) always returns false.
     */
    private static final Method e = d();

    private static Method d() {
        Method initCauseMeth = null;
        try {
            initCauseMeth = Throwable.class.getMethod("initCause", new Class[] {Throwable.class});
        }

        catch(NoSuchMethodException ex) {
            Log log = LogFactory.getLog(b_2.class);
            if (log.isWarnEnabled()) {
                log.warn("Throwable does not have initCause() method in JDK 1.3");
            }
        }

        catch(Throwable ex) {
            Log log = LogFactory.getLog(b_2.class);
            if (log.isWarnEnabled()) {
                log.warn("Error getting the Throwable initCause() method", ex);
            }
        }

        return initCauseMeth;
    }

    private Log b = LogFactory.getLog(b_2.class);



}
