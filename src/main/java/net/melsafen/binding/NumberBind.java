/*
 * Binds a numeric field to a text view. A non-blank format is used as a DecimalFormat pattern, and
 * escape, on by default, passes the written text through DeviceIds.toArabicDigits.
 */
package net.melsafen.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface NumberBind {
	
	boolean escape() default true;

	int viewId();

	String format();
}
