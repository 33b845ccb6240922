/*
 * Runtime field annotation read by StringLengthValidator. Any negative min or max, including the
 * default -1, skips that length check; messageId supplies the first placeholder.
 */
package net.melsafen.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StringLength {

    boolean required() default false;

    int min() default -1;

    int max() default -1;

    int messageId();

}
