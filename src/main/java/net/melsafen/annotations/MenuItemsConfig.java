/*
 * Runtime-retained class annotation that lists the MenuItem entries a GridMenuActivity shows, in
 * array order.
 */
package net.melsafen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The entries of a GridMenuActivity, in display order. Subclasses inherit it.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MenuItemsConfig {
    /**
     * This member has no default, so the array must be given, though it may be empty.
     */
    MenuItem[] items();
}
