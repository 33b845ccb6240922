/*
 * Shows the installment details from PayQestActivity, takes the payable amount and, when enabled,
 * a second PIN, then sends the payment request. setupContent reads the extras into fields and
 * fills the form. submitPayment sends the request, links it as the next request of the parent
 * lookup request, and polls for the answer on its own thread. A RECEIVED response is parsed into
 * genericResult and shown in result dialog 2. That dialog's OK button ends this screen with
 * RESULT_OK, which closes PayQestActivity too. genericResult is saved and restored so the dialog
 * can be rebuilt after recreation.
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

import java.util.Date;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.FinePaymentForm;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.AmountFormatWatcher;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title,
        layoutId = R.layout.qest_finalize,
        imageViewId = R.id.forme_title_icon,
        headerImageRes = R.drawable.title_qest_finalize,
        confirmButtonId = R.id.transfer_verify_button)
public class PayQestFinalizeActivity extends BaseDialogActivity implements ResponseListener {
    /**
     * Source account from the ACCOUNT extra; its number is used both in the form and in the
     * payment request.
     */
    private AccountAndType account;
    private String owners;
    /**
     * Destination account number as the previous screen entered it, passed on to the request
     * unchanged.
     */
    private String destination;
    /**
     * Payable amount from the PAYABLE extra; the request instead uses the amount read back from
     * the form at submit time.
     */
    private long payableAmount;
    private String reference;
    /**
     * Id of the lookup request that led here, used to chain the payment request and to cancel the
     * lookup on Back.
     */
    private String parentRequestId;

    /**
     * Built once in onCreateDialog for id 2 and filled in onPrepareDialog each time it is shown.
     */
    private Dialog resultDialog;

    /**
     * Parsed payment result; it is set on the poller thread before dialog 2 is requested.
     */
    private GenericResult genericResult;

    /**
     * Shared by the result dialog's OK button; RESULT_OK lets PayQestActivity close itself too.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    public void setupContent(Bundle savedInstanceState) {
        account = (AccountAndType) getIntent().getExtras().getSerializable("ACCOUNT");
        destination = (String) getIntent().getExtras().getSerializable("DESTINATION");
        owners = getIntent().getExtras().getString("OWNER");
        // Bundle.getLong returns 0 for a missing key, so absent amounts show as zero rather than
        // failing.
        Long amount = getIntent().getExtras().getLong("AMOUNT");

        Long fine = getIntent().getExtras().getLong("FINE");
        Long remained = getIntent().getExtras().getLong("REMAINED");
        payableAmount = getIntent().getExtras().getLong("PAYABLE");
        // DATE holds epoch milliseconds and is turned back into a Date for the form.
        Long date = getIntent().getExtras().getLong("DATE");
        reference = getIntent().getExtras().getString("PARAM_REFERENCE");
        bankingService = MobileBankingService.getInstance();
        parentRequestId = getIntent().getExtras().getString("PARAM_PARENT_REQUEST");

        FinePaymentForm bean = new FinePaymentForm(this);
        bean.setFrom(account.accountNumber);
        bean.setDate(new Date(date));
        bean.setFineAmount(fine);
        bean.setTo(destination);
        bean.setFrom(account.accountNumber);
        bean.setOwners(owners);
        bean.setPayableAmount(payableAmount);
        bean.setQestAmount(amount);
        bean.setRemainedAmount(remained);
        // The form copies its values into the views, so the amount field is filled before the
        // caret is moved to its end below.
        bean.populateToView();

        final EditText amountInput = (EditText) findViewById(R.id.textPayableAmount);
        final EditText pin2Input = (EditText) findViewById(R.id.edit_pin2);

        amountInput.addTextChangedListener(new AmountFormatWatcher(amountInput));

        if (amountInput.getText() != null)
            amountInput.setSelection(amountInput.getText().length());

        watchTextField(amountInput);

        // With a second PIN, submit starts disabled and focus goes to the PIN field; without one,
        // the PIN field and its title are hidden and focus goes to the amount.
        if (getResources().getBoolean(R.bool.has_pin2)) {
            setSubmitEnabled(false);

            watchTextField(pin2Input);

            pin2Input.requestFocus();
        } else {
            pin2Input.setVisibility(View.GONE);
            findViewById(R.id.edit_pin2_title).setVisibility(View.GONE);

            amountInput.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back cancels the parent lookup request in local storage before the normal
        // Back handling.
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
        submitPayment();
    }

    @Override
    protected void setSubmitEnabled(boolean enabled) {
        findViewById(R.id.transfer_verify_button).setEnabled(enabled);
    }

    @Override
    protected boolean isSubmitValid() {
        // Always false; in this class submit is enabled only through setSubmitEnabled.
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                // The result dialog cannot be cancelled, so the OK button is the only way out of
                // it and always ends the screen with RESULT_OK.
                resultDialog = new Dialog(this, R.style.Theme_CustomDialog);
                resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                resultDialog.setContentView(R.layout.result_dialog);
                resultDialog.setCancelable(false);

                Button okButton = (Button) resultDialog.findViewById(R.id.result_dialog_btn);
                okButton.setText(R.string.ok);
                okButton.setOnClickListener(dismissClickListener);

                dialog = resultDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A result saved by onSaveInstanceState is restored after the base setup, so dialog 2 can
        // be filled after recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.get("genericResult") != null)
                this.genericResult = (GenericResult) savedInstanceState.get("genericResult");

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null result is saved, so the restore in onCreate finds the key only after a
        // payment returned.
        if (genericResult != null)
            outState.putSerializable("genericResult", genericResult);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean isAsyncAllowed() {
        return bankingService.isMarketMode();
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        switch (id) {
            case 2:
                // With no result to show, the screen is closed instead of showing an empty dialog.
                if (genericResult == null)
                    finish();
                else {
                    ((TextView) resultDialog.findViewById(R.id.result_dialog_info))
                        .setText(R.string.installment_payed);

                    ((TextView) resultDialog.findViewById(R.id.result_dialog_number))
                        .setText(NumberUtils.toPersianDigits(genericResult.result));
                }
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    private void submitPayment() {
        FinePaymentForm bean = new FinePaymentForm(this);
        // Values are read from the views at submit time, so an edited payable amount and the typed
        // PIN are what get sent.
        bean.populateToBean();

        // init service and set listener to get result !
        bankingService = MobileBankingService.getInstance();
        // The listener is set before the request is issued, so the request's progress reaches
        // onProgress.
        bankingService.setListener(this);
        showDialog(0);

        // The request id returned here is what the poller below follows and what is attached to
        // the parent request.
        pendingId = bankingService.requestFinePayment(
                AppPreferences.getAuthenticateResult(),
                account.accountNumber,
                destination,
                owners,
                bean.getPayableAmount().longValue(),
                AppPreferences.getSerial(),
                DeviceInfo.getDeviceId(),
                reference,
                bean.getPin2());

        // When the parent lookup request is still stored, the new payment request is attached as
        // its next request and saved; otherwise linking is skipped.
        Request parentRequest = LocalDataService.getInstance().getRequestByRid(parentRequestId);
        if (parentRequest != null) {
            parentRequest.setNextRequest(LocalDataService.getInstance().getRequestByRid(String.valueOf(pendingId)));
            LocalDataService.getInstance().updateRequest(parentRequest);
        }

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

                    // CANCELLED and FAILED statuses only close the progress dialog; no error or
                    // result is shown for them here.
                    if (response.getStatus().equals("CANCELLED")) {
                    } else if (response.getStatus().equals("FAILED")) {
                    } else if (response.getStatus().equals("RECEIVED")) {
                        try {
                            // The data is parsed with code 116; the result is stored before dialog
                            // 2 is requested, because onPrepareDialog closes the screen when it is
                            // null.
                            genericResult = bankingService.parseResult(
                                    (byte) 116,
                                    response.getData());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(2);
                                }

                            });
                        } catch (ServiceException e) {
                            showError(e.getCode());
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
                    // A failed request is reported with fixed code 1001, and a cancelled one below
                    // with 1002.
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
                // When polling stops, the screen is closed through finishWithLogMessage unless it
                // is already finishing.
                if (!isFinishing())
                    finishWithLogMessage();
            }

        };
        new Thread(poller).start();
    }

    @Override
    public void onProgress(HttpRequest httpRequest, DownloadProgress progress) {
        // Only PROGRESS events move the bar of progress dialog 0; the other states are ignored.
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
