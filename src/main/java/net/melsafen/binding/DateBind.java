/*
 * Binds a Date field to a text view through the format pattern. When escape is set, as it is by
 * default, the written text goes through DeviceIds.toArabicDigits.
 */
package net.melsafen.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DateBind {

	boolean escape() default true;
	
	int viewId();

	String format();
}
