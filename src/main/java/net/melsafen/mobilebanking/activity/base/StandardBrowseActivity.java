/*
 * Base for list screens that send banking requests and show their progress and errors in dialogs.
 * Before super.onCreate it applies the font style. On resume it finishes the screen if legacy mode
 * is off or the app is recently active, and otherwise marks ReLoginTimer active; each user
 * interaction restarts that timer. Dialog 0 shows request progress with cancel and sync/async
 * buttons, and dialog 1 shows an error. showErrorDialog stores the error code under the class's
 * simple name, and onPrepareDialog reads it back to fill dialog 1. The poller is cancelled when
 * the activity is destroyed.
 */
package net.melsafen.mobilebanking.activity.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.melsafen.annotations.ItemListActivity;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.ReLoginTimer;
import net.melsafen.ui.AppPreferences;

public abstract class StandardBrowseActivity extends ItemListActivity {

    LogFactory.TaggedLogger log = LogFactory.getInstance().createLogger("CommonStandardBrowseActivity");
    /**
     * Id of the request in flight; the cancel button hands it to bankingService.
     */
    protected long pendingId;
    /**
     * Set by subclasses; the async button stops it and onDestroy cancels it.
     */
    protected RequestPoller poller;
    protected MobileBankingService bankingService;
    protected Dialog syncDialog;
    protected Dialog errorDialog;

    /**
     * Assumes dialog 1 has already been created, since it dismisses errorDialog directly.
     */
    protected OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            errorDialog.dismiss();

        }
    };

    /**
     * pendingId must hold the current request before dialog 0 is shown. When cancelRequest returns
     * true, the dialog stays open until the request completes.
     */
    protected OnClickListener cancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // cancel request
            if (!bankingService.cancelRequest(pendingId)) {
                // cancel failed
                if (syncDialog != null && syncDialog.isShowing()) {
                    syncDialog.dismiss();
                }
            }
            // else do nothing, wait for request completion

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, so anything the base class inflates there uses the chosen
        // font style.
        getTheme().applyStyle(AppPreferences.getFontStyle().getStyleRes(), true);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked in order: legacy mode off, then recently active. Only a screen that passes both
        // marks ReLoginTimer active.
        if (!MobileBankingApplication.isLegacyEnabled()) {
            finish();

        } else if (MobileBankingApplication.isRecentlyActive()) {
            log.info("Already set to exit, finishing: " + getClass().getSimpleName());
            finish();
        } else {
            ReLoginTimer.getInstance().setActive(true);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key event restarts the timer, so it counts from the user's last
        // interaction.
        ReLoginTimer.getInstance().restart();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                // Created once when showDialog(0) is first called. Per-show state such as progress
                // and button visibility is reset in onPrepareDialog.
                syncDialog = new Dialog(this, R.style.Theme_CustomDialog);
                syncDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                syncDialog.setContentView(R.layout.send_recive_dialog);
                syncDialog.setCancelable(false);

                syncDialog.findViewById(R.id.send_recive_dialog_btn)
                        .setOnClickListener(cancelListener);

                Button btnSync = (Button) syncDialog.findViewById(R.id.btnSync);
                Button btnASync = (Button) syncDialog.findViewById(R.id.btnAsync);
                // The sync choice only hides both choice buttons, leaving the progress dialog to
                // wait for the request.
                btnSync.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        syncDialog.findViewById(R.id.btnSync).setVisibility(View.GONE);
                        syncDialog.findViewById(R.id.btnAsync).setVisibility(View.GONE);
                    }
                });

                // The async choice stops polling; this assumes a subclass has set poller before
                // dialog 0 is shown.
                btnASync.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        log.info("sent to background...");
                        poller.stop();
                    }
                });

                dialog = syncDialog;
                break;

            case 1:
                errorDialog = new Dialog(this, R.style.Theme_CustomDialog);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                errorDialog.setContentView(R.layout.error_dialog);

                errorDialog.setCancelable(false);

                errorDialog.findViewById(R.id.error_dialog_btn)
                        .setOnClickListener(dismissListener);

                dialog = errorDialog;
                break;
        }

        return dialog;
    }

    /**
     * Runs on the UI thread. It closes the progress dialog if it is showing, shows a toast, and
     * finishes with RESULT_OK.
     */
    protected void finishWithCheckLogToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (syncDialog != null && syncDialog.isShowing()) {
                    syncDialog.dismiss();
                }

                Toast.makeText(StandardBrowseActivity.this,
                        getString(R.string.check_from_log_menu), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:

                ProgressBar progressBar = (ProgressBar) syncDialog
                        .findViewById(R.id.send_recive_dialog_progressbar);
                // Progress starts from 0 on every show, because the same dialog instance is
                // reused.
                progressBar.setProgress(0);

                // isSyncAvailable decides whether the sync/async choice is offered on this show.
                if (isSyncAvailable()) {
                    syncDialog.findViewById(R.id.btnSync).setVisibility(View.VISIBLE);
                    syncDialog.findViewById(R.id.btnAsync).setVisibility(View.VISIBLE);
                } else {
                    syncDialog.findViewById(R.id.btnSync).setVisibility(View.GONE);
                    syncDialog.findViewById(R.id.btnAsync).setVisibility(View.GONE);
                }

                break;
            case 1:
                TextView text = (TextView) errorDialog.findViewById(R.id.error_dialog_text);
                // Read under the same simple-class-name key that showErrorDialog writes, so the
                // error belongs to this screen type.
                short ecode = AppPreferences.getLastError(getClass().getSimpleName());

                String message = ServiceException.messageForCode(ecode);
                // When ServiceException has no message for the code, the text is the generic error
                // string followed by the code run through NumberUtils.toPersianDigits.
                if (message == null) {
                    text.setText(getString(R.string.error) + " " + NumberUtils.toPersianDigits(String.valueOf(ecode)));
                } else {
                    text.setText(message);
                }

                break;
        }
    }

    /**
     * Only id 0 is handled, and it assumes the progress dialog has already been created; other ids
     * are ignored.
     */
    protected void updateProgress(int id, int progress) {
        switch (id) {
            case 0:
                ProgressBar pb = (ProgressBar) syncDialog
                        .findViewById(R.id.send_recive_dialog_progressbar);
                pb.setProgress(progress);
                break;
        }
    }

    /**
     * Closes the progress dialog, if it shows, on the UI thread; callable from a poller's thread.
     */
    protected void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (syncDialog != null && syncDialog.isShowing()) {
                    dismissDialog(0);
                }
            }
        });
    }

    protected void showErrorDialog(short err) {
        // The code is stored before the dialog is posted, so onPrepareDialog reads this error and
        // not an older one.
        AppPreferences.setLastError(getClass().getSimpleName(), err);

        runOnUiThread(new Runnable() {
            public void run() {
                longPressed = true;
                try {
                    // Any throwable from showing the dialog is printed rather than propagated.
                    showDialog(1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Subclasses decide whether the progress dialog offers the sync/async choice.
     */
    protected abstract boolean isSyncAvailable();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (poller != null) {
            // The poller may still be null if no request was started.
            poller.cancel();
        }
    }
}
