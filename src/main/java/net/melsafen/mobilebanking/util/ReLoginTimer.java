/*
 * Keeps one shared timer, which initialize() makes and getInstance() returns; getInstance()
 * returns null until initialize() has run. All timing goes through one Handler on the main looper,
 * so the check always runs on the UI thread.
 */
package net.melsafen.mobilebanking.util;

import android.os.Handler;
import android.os.Looper;

import net.melsafen.mobilebanking.activity.ReLoginActivity;

/**
 * Counts the user's inactivity while a session screen is shown. Screens arm it on resume, disarm
 * it where no session is needed and restart it on every interaction. Each time INACTIVITY_TIME
 * passes without a restart it calls ReLoginActivity.checkRelogin(), which marks the app on one
 * call and opens the re-login screen on a later one. initialize() runs before
 * LogFactory.initialize, so this class logs nothing.
 */
public class ReLoginTimer {

    /**
     * Two minutes in milliseconds: 120000.
     */
    public static final long INACTIVITY_TIME = 2 * 60 * 1000L;

    private static ReLoginTimer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean active;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            ReLoginActivity.checkRelogin();
            // Posting again here keeps the checks coming every two minutes while the timer is
            // armed, which is how a later check reaches the re-login screen.
            restart();
        }
    };

    public static void initialize() {
        instance = new ReLoginTimer();
    }

    public static ReLoginTimer getInstance() {
        return instance;
    }

    public void setActive(boolean active) {
        this.active = active;
        restart();
    }

    /**
     * Starts the countdown again while armed; a disarmed timer stays stopped.
     */
    public void restart() {
        // Removing first means at most one timeout is ever pending, however often restart is
        // called.
        handler.removeCallbacks(timeout);
        if (active) {
            handler.postDelayed(timeout, INACTIVITY_TIME);
        }
    }
}
