/*
 * Runtime field annotation read by IntRangeValidator. A min or max left at its extreme default
 * disables that bound, and messageId supplies each error's first placeholder.
 */
package net.melsafen.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IntRange {

    boolean required() default false;

    int min() default Integer.MIN_VALUE;

    int max() default Integer.MAX_VALUE;

    int messageId();

}
