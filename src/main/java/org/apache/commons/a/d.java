package org.apache.commons.a;

import org.apache.commons.beanutils.ContextClassLoaderLocal;

/**
 * Plays the part of commons-beanutils' ContextClassLoaderLocal: b() gives one value per context
 * class loader, made on first use by a().
 */
public class d extends ContextClassLoaderLocal<Object> {

    @Override
    protected Object initialValue() {
        return a();
    }

    protected Object a() {
        return null;
    }

    public Object b() {
        return get();
    }
}
