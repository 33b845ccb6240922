/*
 * Binds a field to the text of the view with viewId. Escape, on by default, passes the written
 * text through DeviceIds.toArabicDigits.
 */
package net.melsafen.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface TextBind {

	boolean escape() default true;
	
	int viewId();

}
