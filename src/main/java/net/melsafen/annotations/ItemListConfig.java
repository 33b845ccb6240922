/*
 * Runtime-retained class annotation that gives an ItemListActivity its layout and list view,
 * optional header, action and help buttons, and the theme and layouts of the dialogs shown after a
 * long-press on an item.
 */
package net.melsafen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Configures an ItemListActivity. Inherited, so a subclass of a configured screen keeps its
 * configuration. An id of -1 marks that view or resource as absent; the list view must exist.
 * The dialog members serve the long-press delete question (dialog 1) and its error (dialogs 2, 3).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ItemListConfig {
    /**
     * Specifies that this activity's UI should be drawn from a resource.
     */
    int layoutId();

    int imageViewId() default -1;

    int headerImageRes() default -1;

    /**
     * The action button's text; required when the action button exists.
     */
    int actionButtonTextRes() default -1;

    int helpButtonId() default -1;

    /**
     * The custom title layout, or -1 for no title.
     */
    int windowFeature();

    /**
     * Apart from layoutId and windowFeature, this is the only member without a default, so every
     * annotated class must supply it.
     */
    int listViewId();

    int selectorRes() default -1;

    int actionButtonId() default -1;

    int helpId() default -1;

    int dialogTheme() default -1;

    /**
     * This is the layout of dialog 1. Its buttons are found by dialogConfirmButtonId and
     * dialogCancelButtonId, so those ids must exist inside this layout.
     */
    int confirmDialogLayoutId() default -1;

    int dialogConfirmButtonId() default -1;

    int dialogCancelButtonId() default -1;

    /**
     * This one layout serves both error dialogs, 2 and 3.
     */
    int errorDialogLayoutId() default -1;

    boolean fullscreen() default false;
}
