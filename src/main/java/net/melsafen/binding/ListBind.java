/*
 * Marks a field whose value is pushed to the "dataList" property of the view with viewId.
 * ListHandler only writes it.
 */
package net.melsafen.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ListBind {

	int viewId();

}
