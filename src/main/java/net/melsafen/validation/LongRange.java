/*
 * Runtime field annotation read by LongRangeValidator. A min or max left at its extreme default
 * disables that bound, and messageId supplies each error's first placeholder.
 */
package net.melsafen.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LongRange {

    boolean required() default false;

    long min() default Long.MIN_VALUE;

    long max() default Long.MAX_VALUE;

    int messageId();

}
