/*
 * One grid menu entry for GridMenuActivity: itemId is the icon drawable, conditionResId a boolean
 * resource gating the entry (-1 always shows it), and targetActivity opens on tap.
 */
package net.melsafen.annotations;

import android.app.Activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MenuItem {
    int itemId();

    int titleId() default -1;

    int conditionResId() default -1;

    Class<? extends Activity> targetActivity();

    boolean finishAfter() default false;
}
