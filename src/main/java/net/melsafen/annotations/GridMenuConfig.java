/*
 * Runtime-retained class annotation that gives a GridMenuActivity its screen layout, optional
 * header and help ids, and the grid view and cell layout its menu entries are inflated into.
 */
package net.melsafen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Layout of a GridMenuActivity. Subclasses inherit it. A windowFeature of -1 means no
 * title; otherwise it is the custom title layout. The item layout's root must be a LinearLayout
 * holding iconViewId and, unless it is -1, titleViewId.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface GridMenuConfig {
    int windowFeature();

    int layoutId();

    boolean fullscreen() default false;

    int headerImageRes() default -1;

    int headerImageId() default -1;

    int helpButtonId() default -1;

    int helpId() default -1;

    /**
     * This member has no default, and neither do itemLayoutRes and iconViewId, so every use must
     * supply all three.
     */
    int gridViewId();

    int itemLayoutRes();

    int iconViewId();

    int titleViewId() default -1;
}
