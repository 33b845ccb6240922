/*
 * Runtime-retained class annotation that holds the layout, title, header image, help and button
 * ids a ChoiceActivity screen is built from. Each screen declares its resources next to its class.
 */
package net.melsafen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Configures a ChoiceActivity. Inherited, so a subclass of a configured screen keeps its
 * configuration. An id of -1 marks that view or resource as absent; the confirm button must exist.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ActivityConfig {
    /**
     * The custom title layout, or -1 for no title.
     */
    int windowFeature();

    /**
     * Specifies that this activity's UI should be drawn from a resource.
     */
    int layoutId();

    int imageViewId() default -1;

    int headerImageRes() default -1;

    int helpButtonId() default -1;

    int helpId() default -1;

    int cancelButtonId() default -1;

    /**
     * This member has no default, so every annotated class must name its confirm button id.
     */
    int confirmButtonId();

    /**
     * When left out, the screen is not fullscreen.
     */
    boolean fullscreen() default false;
}
