/*
 * Runs device registration: the user enters a serial and a password, and the app sends them to
 * MobileBankingService together with device details. A RequestPoller on a background thread waits
 * for the reply. A RECEIVED reply is parsed as a RegisterResult, then the serial and the current
 * SIM serial are stored and message code 1006 is shown through the error dialog. If a serial is
 * already stored and the stored SIM serial matches the current one, onCreate skips straight to
 * LoginActivity. When both connection flags are set, the user first picks SMS or GPRS, which sets
 * the service state before the form is shown. errorDialogListener decides from the last stored
 * error whether to close the screen or leave it open for another try.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.activity.extended.BranchBankActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.LoginForm;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.RegisterResult;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.register, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.register_title, confirmButtonId = R.id.login_button)
public class RegisterationActivity extends BaseDialogActivity implements ResponseListener {

    /**
     * Filled on the poller thread by performRegistration when a RECEIVED reply parses
     * successfully.
     */
    public RegisterResult registerResult;

    private EditText serialView;
    private EditText passView;

    /**
     * Holds the connection choice and the registration form. Each path in setupContent calls
     * showNext once to move to the form.
     */
    private ViewSwitcher loginSwitcher;

    /**
     * The error key is the activity's class name, as showError stores it. A stored value of 0
     * closes the screen; any other value only closes the dialog so the user can retry.
     */
    protected View.OnClickListener errorDialogListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (AppPreferences.getLastError(RegisterationActivity.this.getClass().getSimpleName()) == 0) {
                dismissDialog(1);
                finish();
            } else {
                dismissDialog(1);
            }
        }
    };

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

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        serialView = (EditText) findViewById(R.id.serial_enter);
        serialView.setOnFocusChangeListener(new NoOpFocusListener());
        // A stored serial means the device was registered before. A matching SIM serial sends the
        // user to LoginActivity. A different SIM shows dialog 2 instead. Because finish() does not
        // return from onCreate, the field setup below still runs on the redirect path.
        if (AppPreferences.getSerial().length() > 0) {
        	if(AppPreferences.getSim().equals(DeviceInfo.getSimSerial())){
        		Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        		startActivity(intent);
        		finish();
        	} else
        		showDialog(2);
        }


        passView = (EditText) findViewById(R.id.pass_enter);
        passView.setOnFocusChangeListener(new NoOpFocusListener());
        watchTextField(serialView);
        watchTextField(passView);
        
        Button routingButton = ((Button) findViewById(R.id.routing_button));
        // The button is hidden when the has_branches flag is false. Its click listener is still
        // attached below, but a hidden button cannot be clicked.
        if (!getResources().getBoolean(R.bool.has_branches))
        	routingButton.setVisibility(View.GONE);
        routingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getBaseContext(), BranchBankActivity.class);
				startActivity(intent);
			}
		});
    }

    @Override
    protected void onConfirm() {
        Utils.hideKeyboard(getWindow().getDecorView());
        performRegistration();
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        return null;
    }

    @Override
    protected void setupContent(Bundle savedState) {
        loginSwitcher = ( ViewSwitcher ) findViewById(R.id.login_switcher);

        // The SMS and GPRS buttons are wired only when the config flags allow a choice. In each
        // handler the service state is set first (115 for SMS, 114 for GPRS), then the service
        // instance is fetched, then the form slides in.
        if (getResources().getBoolean(R.bool.has_reg_connection_config) && getResources().getBoolean(R.bool.has_GPRS)) {
            findViewById(R.id.select_btn_sms).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    MobileBankingService.setState((byte) 115);
                    bankingService = MobileBankingService.getInstance();
                    loginSwitcher.setInAnimation(RegisterationActivity.this,
                            R.anim.slide_outright_2_screen);
                    loginSwitcher.setOutAnimation(RegisterationActivity.this,
                            R.anim.slide_screen_2_outleft);
                    loginSwitcher.showNext();
                }
            });

            findViewById(R.id.select_btn_gprs).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    MobileBankingService.setState((byte) 114);
                    bankingService = MobileBankingService.getInstance();
                    loginSwitcher.setInAnimation(RegisterationActivity.this,
                            R.anim.slide_outright_2_screen);
                    loginSwitcher.setOutAnimation(RegisterationActivity.this,
                            R.anim.slide_screen_2_outleft);
                    loginSwitcher.showNext();
                }
            });
        } else {
            // Without a choice the state is fixed to 115 and the form is shown at once, with no
            // animation.
            MobileBankingService.setState((byte) 115);
            bankingService = MobileBankingService.getInstance();
            loginSwitcher.showNext();
        }
    }

    @Override
    protected boolean isAsyncAllowed() {
        return false;
    }

    @Override
    protected boolean isSubmitValid() {
        return true;
    }

    /**
     * Dialog 1 is built here as a custom error dialog. It is not cancelable, so only its button,
     * through errorDialogListener, can close it. Every other id is handled by the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1: {
                errorDialog = new Dialog(this, R.style.Theme_CustomDialog);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setContentView(R.layout.error_dialog);
                errorDialog.setCancelable(false);
                errorDialog.findViewById(R.id.error_dialog_btn)
                        .setOnClickListener(errorDialogListener);
                dialog = errorDialog;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Reads the username and password from the form, registers this activity as progress listener
     * and shows dialog 0. It then queues the register request with device details and starts a
     * poller thread on the returned id.
     */
    private void performRegistration() {
        LoginForm form = new LoginForm(this);
        form.populateToBean();
        bankingService = MobileBankingService.getInstance();
        bankingService.setListener(this);
        showDialog(0);
        pendingId = bankingService.register("", form.getUsername(), form.getPassword(),
                DeviceInfo.getDeviceId(),
                DeviceInfo.getDeviceName(),
                DeviceInfo.getId(), DeviceInfo.getPhoneNumber(),
                DeviceInfo.getEmptyString()
                );
        poller = new RequestPoller(pendingId) {
            @Override
            public void onResponse(Response response) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (syncDialog != null && syncDialog.isShowing())
                                dismissDialog(0);
                        }
                    });
                    // Unlike the relogin flow, parsing and saving here run on the poller thread
                    // itself. Only the dismissal of dialog 0 is posted to the UI thread.
                    if (response.getStatus().equals("CANCELLED") || response.getStatus().equals("FAILED")) {
                    } else if (response.getStatus().equals("RECEIVED")) {
                        try {
                            // The payload is parsed with type code 105. A ServiceException skips
                            // saveRegistration and shows its code instead.
                            registerResult = (RegisterResult) bankingService.parseResult((byte) 105,
                                    response.getData());
                            saveRegistration();
                        } catch (ServiceException exception) {
                            showError(exception.getCode());
                        }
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
                    // Delivery failure is shown as code 1001, and cancellation as 1002, the same
                    // codes the relogin screen uses.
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

    /**
     * Reads the form again to get the username. The serial and SIM serial it stores are what
     * onCreate checks on the next launch to go straight to LoginActivity. The success message is
     * shown as code 1006, and errorDialogListener then decides whether the screen closes.
     */
    private void saveRegistration() {
        LoginForm form = new LoginForm(this);
        form.populateToBean();
        AppPreferences.setSerial(form.getUsername());
        AppPreferences.setSim(DeviceInfo.getSimSerial());

        showError((short) 1006);
    }

    /**
     * Only PROGRESS updates dialog 0, posting its percent to the UI thread. The other states are
     * ignored.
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
}
