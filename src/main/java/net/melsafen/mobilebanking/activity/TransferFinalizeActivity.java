/*
 * Shows the inquiry outcome for confirmation and, on confirm, sends the actual transfer with the
 * entered pin2, choosing requestAchTransfer, requestRtgsTransfer or requestTransfer by
 * transferType. Its inputs come from intent extras set by the launching screen, including the
 * inquiry request id, which is linked to the new request and cancelled on back. A RequestPoller
 * thread waits for the reply, parses it into result with the code that matches transferType, and
 * shows dialog 2 with the tracking number. The dialog's OK button returns RESULT_OK and finishes,
 * and result is kept across recreation through the saved state.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.TransferForm;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.AccountResult;
import net.melsafen.mobilebanking.model.result.CardResult;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.transfer_verify, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.transfer_verify_title, confirmButtonId = R.id.transfer_verify_button)
public class TransferFinalizeActivity extends BaseDialogActivity implements ResponseListener {
    private AccountAndType account;
    /**
     * Values from String extras; amount must be a plain integer string, since it is parsed with
     * Long.valueOf and Long.parseLong, which throw NumberFormatException on any other text.
     */
    private String destination, amount, description, owner, reference;
    /**
     * Stays 0 when PARAM_TRANSFER_TYPE is absent, as when launched from TransferActivity; 0 and
     * any value other than 1 or 2 select the plain requestTransfer path.
     */
    private int transferType;
    /**
     * Parsed reply, written on the poller thread and read by onPrepareDialog for dialog 2; it is
     * also stored in onSaveInstanceState.
     */
    private GenericResult result;
    private Dialog resultDialog;
    /**
     * Id of the inquiry request as text; used to link it to the transfer request and to cancel it
     * on back.
     */
    private String parentRequestId;
    static LogFactory.TaggedLogger log = LogFactory.getInstance().createLogger("TransferFinalizeActivity");

    /**
     * Closes this screen with RESULT_OK, which makes TransferActivity finish with RESULT_OK as
     * well.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    public void setupContent(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        account = (AccountAndType) extras.getSerializable("ACCOUNT");
        destination = (String) extras.getSerializable("DESTINATION");
        owner = extras.getString("OWNER");
        amount = (String) extras.getSerializable("AMOUNT");
        // DESC is optional; when absent description becomes empty, as on the TransferActivity
        // path, which never sets it.
        description = (String) extras.getSerializable("DESC");
        if (description == null)
            description = "";

        if (getIntent().hasExtra("PARAM_TRANSFER_TYPE")) {
            transferType = getIntent().getExtras().getInt("PARAM_TRANSFER_TYPE");
        }
        reference = getIntent().getExtras().getString("PARAM_REFERENCE");
        bankingService = MobileBankingService.getInstance();
        parentRequestId = getIntent().getExtras().getString("PARAM_PARENT_REQUEST");

        TransferForm binder = new TransferForm(this);
        binder.setFrom(account.accountNumber);
        // transfer types 1 and 2 address the destination by IBAN
        binder.setTo((transferType == 1 || transferType == 2 ? "IR" : "")
                + destination);
        binder.setAmount(Long.valueOf(amount));
        binder.setDestOwnerName(owner);
        binder.populateToView();

        EditText pin2Input = (EditText) findViewById(R.id.edit_pin2);
        // With has_pin2 the button starts disabled and the field is registered through
        // watchTextField and focused; without it the field and its title are hidden.
        if (getResources().getBoolean(R.bool.has_pin2)) {
            setSubmitEnabled(false);
            watchTextField(pin2Input);
            pin2Input.requestFocus();
        } else {
            pin2Input.setVisibility(View.GONE);
            findViewById(R.id.edit_pin2_title).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out cancels the inquiry request identified by parentRequestId in
        // LocalDataService before the normal back handling runs.
        LocalDataService.getInstance().cancelRequest(parentRequestId);
        super.onBackPressed();
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        return null;
    }

    @Override
    protected void onConfirm() {
        Utils.hideKeyboard(getWindow().getDecorView());
        submitTransfer();
    }

    @Override
    protected boolean isSubmitValid() {
        return false;
    }

    @Override
    protected void setSubmitEnabled(boolean enabled) {
        // Only the enabled state changes here, unlike TransferActivity, which also recolors its
        // button.
        View btn = findViewById(R.id.transfer_verify_button);
        btn.setEnabled(enabled);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Dialog 2 is kept in resultDialog so onPrepareDialog can fill it; it can't be
            // cancelled, so leaving it takes the OK button and its listener.
            case 2:
                resultDialog = new Dialog(this, R.style.Theme_CustomDialog);
                resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                resultDialog.setContentView(R.layout.result_dialog);
                resultDialog.setCancelable(false);
                Button okButton = (Button) resultDialog.findViewById(R.id.result_dialog_btn);
                okButton.setText(R.string.ok);
                okButton.setOnClickListener(okClickListener);
                dialog = resultDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected boolean isAsyncAllowed() {
        return bankingService.isMarketMode();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 2:
                // Without a parsed result there is nothing to show, so the activity finishes
                // instead of filling the dialog.
                if (result == null) {
                    finish();
                    break;
                }
                ((TextView) resultDialog.findViewById(R.id.result_dialog_info)).setText(R.string.result_dialog_info);

                TextView tvNumber = (TextView) resultDialog.findViewById(R.id.result_dialog_number);

                // The cast must match the parse code chosen for the same transferType in
                // submitTransfer. Type 1 yields CardResult, type 2 yields AccountResult.
                if (transferType == 1) {
                    tvNumber.setText(NumberUtils.toPersianDigits(((CardResult) result).getTrackingNumber()));
                } else if (transferType == 2) {
                    tvNumber.setText(NumberUtils.toPersianDigits(((AccountResult) result).getTrackingNumber()));
                } else {
                    // Any other type shows the generic result text as the number.
                    tvNumber.setText(NumberUtils.toPersianDigits(result.result));
                }
                break;

            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the parsed result after recreation so a restored dialog 2 can still be filled
        // in onPrepareDialog.
        if (savedInstanceState != null && savedInstanceState.get("genericResult") != null) {
            result = (GenericResult) savedInstanceState.get("genericResult");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null result is stored, so on restore its absence leaves result null.
        if (result != null)
            outState.putSerializable("genericResult", result);
        super.onSaveInstanceState(outState);
    }

    private void submitTransfer() {
        TransferForm binder = new TransferForm(this);
        // The form is read here mainly to obtain pin2; the other request values come from the
        // extras.
        binder.populateToBean();

        bankingService = MobileBankingService.getInstance();
        bankingService.setListener(this);
        showDialog(0);

        // Types 1 and 2 send the destination with the IR prefix and include the description; the
        // default path sends destination as given and no description.
        if (transferType == 1) {
            pendingId = bankingService.requestAchTransfer(AppPreferences.getAuthenticateResult(), AppPreferences.getSerial(), DeviceInfo.getDeviceId(),
                    account.accountNumber, "IR" + destination, owner, description, Long.valueOf(Long.parseLong(amount)), reference,
                    binder.getPin2());
        } else if (transferType == 2) {
            pendingId = bankingService.requestRtgsTransfer(AppPreferences.getAuthenticateResult(), AppPreferences.getSerial(), DeviceInfo.getDeviceId(),
                    account.accountNumber, "IR" + destination, owner, description, Long.valueOf(Long.parseLong(amount)), reference,
                    binder.getPin2());
        } else {
            pendingId = bankingService.requestTransfer(AppPreferences.getAuthenticateResult(), account.accountNumber, destination, owner, Long.parseLong(amount),
                    AppPreferences.getSerial(), DeviceInfo.getDeviceId(), reference, binder.getPin2());
        }

        // link the inquiry request to the request just sent
        Request request = LocalDataService.getInstance().getRequestByRid(parentRequestId);
        // The inquiry request gets its next request set and saved only when it is still known
        // locally; otherwise the link is skipped and the transfer proceeds.
        if (request != null) {
            request.setNextRequest(LocalDataService.getInstance().getRequestByRid(String.valueOf(pendingId)));
            LocalDataService.getInstance().updateRequest(request);
        }
        // Each callback returns early if the activity is finishing; response, failure and
        // cancellation post a dismissal of dialog 0 to the UI thread.
        poller = new RequestPoller(pendingId) {
            @Override
            public void onResponse(Response response) {
                if (isFinishing())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (syncDialog != null && syncDialog.isShowing())
                            dismissDialog(0);
                    }
                });
                // Cancelled or failed replies end here with no message.
                if (response.getStatus().equals("CANCELLED") || response.getStatus().equals("FAILED"))
                    return;

                if (response.getStatus().equals("RECEIVED")) {
                    try {
                        // The parse code follows transferType the same way as the request choice,
                        // and onPrepareDialog casts result by the same rule, so these three
                        // branches must stay aligned.
                        if (transferType == 1)
                            result = bankingService.parseResult((byte) 104, response.getData());
                        else if (transferType == 2)
                            result = bankingService.parseResult((byte) 113, response.getData());
                        else
                            result = bankingService.parseResult((byte) 116, response.getData());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dialog 2 is shown on the UI thread only after result is
                                // assigned, so onPrepareDialog sees the parsed value.
                                showDialog(2);
                            }
                        });

                    } catch (ServiceException e) {
                        showError(e.getCode());
                    }
                }
            }

            @Override
            public void onFailed(Request request) {
                if (isFinishing())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (syncDialog != null && syncDialog.isShowing())
                            dismissDialog(0);
                    }
                });
                // Failure shows the fixed code 1001; cancellation below uses 1002.
                showError((short) 1001);
            }

            @Override
            public void onCancelled(Request request) {
                if (isFinishing())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (syncDialog != null && syncDialog.isShowing())
                            dismissDialog(0);
                    }
                });
                showError((short) 1002);
            }

            @Override
            public void onStopped() {
                if (isFinishing())
                    return;

                // Stopping the poller closes the screen through finishWithLogMessage.
                finishWithLogMessage();
            }
        };
        new Thread(poller).start();

    }

    @Override
    public void onProgress(HttpRequest httpRequest, final DownloadProgress progress) {
        // Only PROGRESS updates dialog 0, posted to the UI thread; every other state does nothing.
        if (progress.equals(DownloadProgress.STARTED)) {
        } else if (progress.equals(DownloadProgress.PROGRESS)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(0, progress.percent);
                }
            });
        } else if (progress.equals(DownloadProgress.COMPLETED)) {
        } else if (progress.equals(DownloadProgress.CANCELLED)) {
        } else if (progress.equals(DownloadProgress.FAILED)) {
        }
    }

}
