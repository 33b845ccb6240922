package net.melsafen.annotations;

import android.app.Activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SplashConfig {
    /**
     * Specifies that the splash's UI should be drawn from a resource.
     */
    int layoutId();

    /**
     * Indicates the activity that should be launched when splash screen timeout passes.
     */
    Class<? extends Activity> nextActivity();

    /**
     * Indicates the minimum time in milliseconds that the splash screen must be displayed.
     * The actual time displayed might be larger, depending on activity implementation.
     */
    int delayMillis();
}
