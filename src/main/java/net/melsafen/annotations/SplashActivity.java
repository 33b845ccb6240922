/*
 * Splash screen laid out from a SplashConfig annotation; it opens the configured next activity and
 * finishes. onStart starts a background thread that sleeps in 50 ms steps until delayMillis has
 * passed or a touch sets skipRequested. The thread then calls launchNext from its finally block,
 * so an interrupted wait also moves on.
 */
package net.melsafen.annotations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {

    /**
     * volatile so the wait thread sees a touch made on the UI thread.
     */
    private volatile boolean skipRequested;

    private Thread waitThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.dimAmount = 0.5f;
        setContentView(getClass().getAnnotation(SplashConfig.class).layoutId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A wait still running from an earlier start goes on alone, so the next activity starts once.
        if (waitThread != null && waitThread.isAlive())
            return;
        skipRequested = false;
        final int delay = getClass().getAnnotation(SplashConfig.class).delayMillis();
        waitThread = new Thread() {
            int totalSleeped = 0;

            @Override
            public void run() {
                try {
                    // The wait rounds up to a multiple of 50: a delay of 120 sleeps three times,
                    // 150 ms in all; a delay of 0 or less goes straight to launchNext.
                    while ((totalSleeped < delay) && (!skipRequested)) {
                        sleep(50);
                        totalSleeped += 50;
                    }
                } catch (Exception e) {
                } finally {
                    launchNext();
                }
            }
        };
        waitThread.start();
    }

    protected void launchNext() {
        startActivity(new Intent(getBaseContext(), getClass().getAnnotation(SplashConfig.class).nextActivity()));
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        skipRequested = true;
        return true;
    }
}
