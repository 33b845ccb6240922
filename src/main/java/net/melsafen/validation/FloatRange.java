package net.melsafen.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FloatRange {

    boolean required() default false;

    /**
     * The validator treats this default, the most negative float, as "no lower bound".
     */
    float min() default -Float.MAX_VALUE;

    float max() default Float.MAX_VALUE;

    /**
     * Resolved through BindingHost.getMessageById to name the field in error messages.
     */
    int messageId();

}
