/*
 * Marks a Long field that mirrors the "selectedId" property of the view with viewId. Runtime
 * retention lets SelectionHandler find it.
 */
package net.melsafen.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface SelectionBind {

	int viewId();

}
