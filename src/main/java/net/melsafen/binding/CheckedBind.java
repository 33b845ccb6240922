/*
 * Marks a field that mirrors the "checked" property of the view with viewId. Runtime retention
 * lets CheckedHandler find it by reflection.
 */
package net.melsafen.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckedBind {

	int viewId();

}
