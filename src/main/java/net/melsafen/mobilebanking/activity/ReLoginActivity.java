/*
 * Shows a lock screen that asks the registered user to enter their password again, and sends it as
 * a login request through MobileBankingService. A RequestPoller on its own thread waits for the
 * reply and hands UI work back with runOnUiThread. On a RECEIVED reply the parsed result and the
 * password are saved, and the screen closes. The static checkRelogin and startReloginIfForeground
 * decide whether to open this screen, using the stored serial, the Nr flag in AppPreferences and
 * whether this app's package is the top activity of a running task. A receiver closes the screen
 * once the serial is gone.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.LoginHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = -1, layoutId = R.layout.relogin, confirmButtonId = R.id.login_button)
public class ReLoginActivity extends BaseDialogActivity implements ResponseListener {

    private TextView serialView;
    private EditText passView;

    /**
     * Runs only between onResume and onPause, because it is registered and unregistered there. The
     * broadcast alone does not close the screen: it closes only if hasSerial finds the stored
     * serial empty when the broadcast arrives.
     */
    BroadcastReceiver serialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (!hasSerial())
                ReLoginActivity.this.finish();
        }
    };

    @Override
    protected boolean isSubmitValid() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onConfirm() {
        Utils.hideKeyboard(getWindow().getDecorView());
        performRelogin();
    }

    @Override
    protected boolean isAsyncAllowed() {
        return false;
    }

    /**
     * Switches the login button on or off and sets its text colour from the matching colour
     * resource, so the look of the button follows its state.
     */
    @Override
    protected void setSubmitEnabled(boolean enabled) {
        Button submitButton = (Button) findViewById(R.id.login_button);
        if (enabled) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(getResources().getColor(R.color.btn_text_color_enable));
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(getResources().getColor(R.color.btn_text_color_disable));
        }
    }

    /**
     * Left empty so the back key cannot close the lock screen. It closes only after a successful
     * login, through the exit button, or when no serial is stored.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * The serial is checked again here because it can be cleared while the screen is open, and a
     * login without a serial cannot proceed. The holder is final so the result callback can read
     * the password after the reply arrives.
     */
    private void performRelogin() {
        if (!hasSerial()) {
            finish();
            return;
        }
        final LoginHolder holder = new LoginHolder(this);
        holder.populateToBean();
        bankingService = MobileBankingService.getInstance();
        // Registers this activity as listener so onProgress can drive the progress bar of dialog
        // 0.
        bankingService.setListener(this);
        showDialog(0);
        // Returns an id for the queued request. The poller below waits on that same id.
        pendingId = bankingService.login("", AppPreferences.getSerial(), holder.getPassword(),
                DeviceInfo.getDeviceId());
        // The poller runs on the thread started at the end of this method, so its callbacks are
        // not on the UI thread. Dialog work and view work are posted with runOnUiThread.
        poller = new RequestPoller(pendingId) {
            @Override
            public void onResponse(Response response) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses dialog 0 only if it is still showing, so a reply that
                            // arrives after the dialog has already closed does nothing here.
                            if (syncDialog != null && syncDialog.isShowing())
                                dismissDialog(0);
                        }
                    });
                    if (response.getStatus().equals("CANCELLED") || response.getStatus().equals("FAILED")) {
                    } else if (response.getStatus().equals("RECEIVED")) {
                        // The payload is copied into a final local so the posted Runnable can
                        // parse it later on the UI thread.
                        final byte[] data = response.getData();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The payload is parsed with type code 108 and saved together
                                    // with the password that was entered. A ServiceException goes
                                    // to showError with its own code, and then the screen stays
                                    // open.
                                    AppPreferences.saveAuthenticateResult((ParsedResult) bankingService.parseResult(
                                            (byte) 108, data), holder.getPassword());
                                    Toast.makeText(ReLoginActivity.this, getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
                                    finish();
                                } catch (ServiceException exception) {
                                    showError(exception.getCode());
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(Request request) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (syncDialog != null && syncDialog.isShowing())
                                dismissDialog(0);
                        }
                    });
                    // Delivery failure is reported as error code 1001. Cancellation, below, uses
                    // 1002.
                    showError((short) 1001);
                }
            }

            @Override
            public void onCancelled(Request request) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (syncDialog != null && syncDialog.isShowing())
                                dismissDialog(0);
                        }
                    });
                    showError((short) 1002);
                }
            }

            @Override
            public void onStopped() {
            }
        };
        new Thread(poller).start();
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        return null;
    }

    /**
     * Of all the progress states, only PROGRESS has an effect. Its percent is posted to the UI
     * thread to update dialog 0's bar.
     */
    @Override
    public void onProgress(HttpRequest request, DownloadProgress status) {
        if (status.equals(DownloadProgress.STARTED)) {
        } else if (status.equals(DownloadProgress.PROGRESS)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(0, status.percent);
                }
            });
        } else if (status.equals(DownloadProgress.COMPLETED)) {
        } else if (status.equals(DownloadProgress.CANCELLED)) {
        } else if (status.equals(DownloadProgress.FAILED)) {
        }
    }

    @Override
    protected void setupContent(Bundle savedState) {

        // Both fields get a NoOpFocusListener and are passed to watchTextField from the base
        // dialog class.
        serialView = (TextView) findViewById(R.id.serial_enter);
        serialView.setOnFocusChangeListener(new NoOpFocusListener());
        passView = (EditText) findViewById(R.id.pass_enter);
        passView.setOnFocusChangeListener(new NoOpFocusListener());
        watchTextField(serialView);
        watchTextField(passView);

        bankingService = MobileBankingService.getInstance();
        LoginHolder holder = new LoginHolder(this);
        // The stored serial is masked before LoginHolder writes it into the view, so the full
        // serial is never shown.
        holder.setUsername(Utils.maskString(AppPreferences.getSerial()));
        holder.populateToView();

        findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screen is finished first. Opening the dashboard is then posted to the main
                // looper with a 1 ms delay, so it runs in a later message and not inside this
                // click.
                finish();
                new Handler(Looper.getMainLooper() ).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MobileBankingApplication.mobileBankingApplication.openDashboard();
                    }
                }, 1);
            }
        });
    }

    @Override
    protected void onResume() {
        // The receiver is registered before the serial check, and onPause always unregisters it,
        // so the register and unregister calls stay paired.
        registerReceiver(serialReceiver, new IntentFilter(UnRegisterActivity.unregisteredDeviceAction));
        super.onResume();
        if (!hasSerial())
            finish();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(serialReceiver);
        super.onPause();
    }

    /**
     * Returns false when the serial is null or empty, and logs a debug message in that case. Every
     * path that launches or keeps this screen calls it first.
     */
    private static boolean hasSerial() {
        if (AppPreferences.getSerial() == null || AppPreferences.getSerial().length() == 0) {
            log.debug("No serial for relogin. Unregistered already?");
            return false;
        }
        return true;
    }

    /**
     * Asks for at most count running tasks and returns true if any of them has this package's
     * activity on top. With count 1 only the front task is checked. With Integer.MAX_VALUE every
     * task the system reports is checked.
     */
    private static boolean isAppOnTop(int count) {
        ActivityManager am = (ActivityManager) MobileBankingApplication.mobileBankingApplication.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(count);
        if (!taskInfo.isEmpty()) {
            for (ActivityManager.RunningTaskInfo info : taskInfo) {
                if (info.topActivity.getPackageName().equals(MobileBankingApplication.mobileBankingApplication.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Launches this screen only if the Nr flag was already set and the app is in the front task.
     * Otherwise it only stores whether the app is on top of any task. For example, a first call
     * with Nr false and the app open in some task sets Nr to true, and a later call made while the
     * app is in front then launches the screen. With no serial stored, Nr is cleared.
     */
    public static void checkRelogin() {
        if (hasSerial()) {
            if (AppPreferences.isNr() && isAppOnTop(1)) {
                Intent i = new Intent(MobileBankingApplication.mobileBankingApplication, ReLoginActivity.class);
                // NEW_TASK is needed because the activity is started from the Application context,
                // not from an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MobileBankingApplication.mobileBankingApplication.startActivity(i);
            } else {
                AppPreferences.setNr(isAppOnTop(Integer.MAX_VALUE));
            }
        } else {
            AppPreferences.setNr(false);
        }
    }

    /**
     * Launches the screen under the same three conditions as checkRelogin, but never changes the
     * Nr flag.
     */
    public static void startReloginIfForeground() {
        if (hasSerial() && AppPreferences.isNr() && isAppOnTop(1)) {
            Intent i = new Intent(MobileBankingApplication.mobileBankingApplication, ReLoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MobileBankingApplication.mobileBankingApplication.startActivity(i);
        }
    }
}
