/*
 * Shows or hides up to two views according to whether the field's string value is blank. The
 * default of -1 means that view id is unset.
 */
package net.melsafen.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface VisibilityBind {

	int invisibleId() default (-1);

	int goneId() default (-1);

}
