/*
 * Runtime annotation that ButtonActivity reads in onCreate for its layout, views and window setup;
 * -1 marks an unused id, feature or image.
 */
package net.melsafen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ButtonConfig {
    /**
     * Specifies that this activity's UI should be drawn from a resource.
     */
    int layoutId();

    int imageViewId();

    int hiddenViewId();

    int cancelButtonId();

    /**
     * Default -1 leaves the confirm button unbound.
     */
    int confirmButtonId() default -1;

    int headerImageRes();

    int windowFeature();

    int[] clickableIds() default {};

    boolean fullscreen() default true;
}
