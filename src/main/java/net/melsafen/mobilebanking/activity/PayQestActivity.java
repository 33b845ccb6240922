/*
 * Collects the account number for an installment payment, sends a lookup request, and passes the
 * returned installment details to PayQestFinalizeActivity. The source account comes from the
 * ACCOUNT extra. submitPayment issues the request and starts a RequestPoller on its own thread.
 * The poller's callbacks close progress dialog 0 and either show an error or call
 * navigateToFinalize. That method builds the finalize Intent and starts it with request code 2,
 * and onActivityResult closes this screen when that returns RESULT_OK.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.AccountNumberForm;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.InstallmentResult;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DashTextWatcher;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(
    windowFeature = R.layout.forme_title,
    layoutId = R.layout.qest,
    imageViewId = R.id.forme_title_icon,
    headerImageRes = R.drawable.title_qest,
    confirmButtonId = R.id.transfer_button
)
public class PayQestActivity extends BaseDialogActivity implements ResponseListener {

    /**
     * Field for the account number to pay into, formatted by accountNumberWatcher.
     */
    private EditText targetAccountInput;

    private DashTextWatcher accountNumberWatcher;

    /**
     * Set by the poller thread from the RECEIVED response and read later in navigateToFinalize.
     */
    private InstallmentResult result;
    /**
     * Source account from the ACCOUNT extra, set in onCreate before the base setup runs.
     */
    private AccountAndType account;

    TaggedLogger logger = LogFactory.getInstance().createLogger("TransferActivity");

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        targetAccountInput = (EditText) findViewById(R.id.editTargetAccount);

        targetAccountInput.setOnFocusChangeListener(new NoOpFocusListener());

        watchTextField(targetAccountInput);

        bankingService = MobileBankingService.getInstance();

        // The 13 here matches the digit count that submitPayment requires once dashes are removed.
        accountNumberWatcher = new DashTextWatcher(targetAccountInput, 13);

        targetAccountInput.addTextChangedListener(accountNumberWatcher);
    }

    @Override
    protected void setSubmitEnabled(boolean enabled) {
        final Button button = (Button) findViewById(R.id.transfer_button);

        if (enabled) {
            button.setEnabled(true);
            button.setTextColor(getResources().getColor(R.color.btn_text_color_enable));
        } else {
            button.setEnabled(false);
            button.setTextColor(getResources().getColor(R.color.btn_text_color_disable));
        }
    }

    @Override
    protected boolean isSubmitValid() {
        // Always true, so the input is checked only when submitPayment runs its length test.
        return true;
    }

    @Override
    protected boolean isAsyncAllowed() {
        // Asynchronous use is allowed only when the banking service is in market mode.
        return bankingService.isMarketMode();
    }

    @Override
    protected void onConfirm() {
        submitPayment();
    }

    private void submitPayment() {
        AccountNumberForm bean = new AccountNumberForm(this);
        bean.populateToBean();

        // Dashes are stripped only for the length check; the request and the finalize screen get
        // bean.getAccountNumber() as returned.
        String accountNumber =
            bean.getAccountNumber().replaceAll("-", "");

        // For example, "1234-5678-90123" becomes 13 digits and passes, while 12 digits show the
        // toast and stop before any request is sent.
        if (accountNumber.length() != 13) {
            Toast.makeText(this,
                    NumberUtils.toPersianDigits(getString(R.string.invalid_qest_account_num_length)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The keyboard is hidden only after validation passes, so it stays open while the user
        // corrects a bad number.
        Utils.hideKeyboard(getWindow().getDecorView());

        // init service and set listener to get result !
        bankingService = MobileBankingService.getInstance();
        // The listener is set before the request is issued, so that request's progress reaches
        // onProgress.
        bankingService.setListener(this);
        // Dialog 0 is the progress dialog; onProgress updates it and each poller callback
        // dismisses it.
        showDialog(0);

        // pendingId is the id this poller polls. It is later passed to the finalize screen as
        // PARAM_PARENT_REQUEST.
        pendingId = bankingService.requestQestPayment(AppPreferences.getAuthenticateResult(),
                account.accountNumber,
                bean.getAccountNumber(),
                DeviceInfo.getDeviceId());

        // The poller follows the request with id pendingId; its callbacks post dialog work with
        // runOnUiThread because the poller runs on the thread started below.
        poller = new RequestPoller(pendingId) {

            @Override
            public void onResponse(Response response) {
                // Nothing is done once the activity is finishing, so a late response does not
                // touch a closing screen.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (syncDialog != null && syncDialog.isShowing())
                                dismissDialog(0);
                        }
                    });

                    // A CANCELLED or FAILED status ends the callback with only the dialog closed
                    // and no error shown here.
                    if (response.getStatus().equals("CANCELLED"))
                        return;
                    else if (response.getStatus().equals("FAILED"))
                        return;
                    else if (response.getStatus().equals("RECEIVED")) {
                        try {
                            // The data is parsed with code 110 and cast to InstallmentResult; a
                            // ServiceException is turned into an error by its code.
                            result =
                                (InstallmentResult) bankingService.parseResult((byte) 110,
                                        response.getData());
                            navigateToFinalize();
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
    protected void onCreate(Bundle savedInstanceState) {
        // The account is read before super.onCreate, so it is set before any base-class setup
        // runs; a missing extras bundle throws here.
        account = (AccountAndType) getIntent().getExtras().getSerializable("ACCOUNT");
        super.onCreate(savedInstanceState);
    }

    private void navigateToFinalize() {

        // The dialog is dismissed before the isFinishing check, so it is closed even when the
        // screen is going away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (syncDialog != null && syncDialog.isShowing())
                    dismissDialog(0);
            }
        });

        if (isFinishing())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The form is read again here to get the account number as entered, which goes out
                // as DESTINATION.
                AccountNumberForm bean = new AccountNumberForm(PayQestActivity.this);
                bean.populateToBean();

                // Owner names are joined with ", " and no trailing separator: owners A, B and C
                // give "A, B, C", and an empty array gives "".
                StringBuffer owners = new StringBuffer();
                GenericResult[] results = result.getOwners();
                for (int i = 0; i < results.length; i++) {
                    owners.append(results[i].result);
                    if (i + 1 < results.length)
                        owners.append(", ");
                }

                Intent intent =
                    new Intent(getBaseContext(), PayQestFinalizeActivity.class);
                intent.putExtra("ACCOUNT", account);
                intent.putExtra("OWNER", owners.toString());
                intent.putExtra("DESTINATION", bean.getAccountNumber());
                // The lookup request id is sent as a String; the finalize screen uses it to link
                // its own request to this one and to cancel it on Back.
                intent.putExtra("PARAM_PARENT_REQUEST", String.valueOf(pendingId));
                intent.putExtra("PARAM_REFERENCE", result.getReference());
                intent.putExtra("AMOUNT", result.getInstallmentAmount());
                intent.putExtra("FINE", result.getFineAmount());
                intent.putExtra("REMAINED", result.getRemainingAmount());
                intent.putExtra("PAYABLE", result.getPayableAmount());
                // The installment date travels as epoch milliseconds and is rebuilt into a Date on
                // the finalize screen.
                intent.putExtra("DATE", result.getInstallmentDate().getTime());
                // Request code 2 is the one onActivityResult checks.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        return null;
    }

    @Override
    public void onProgress(HttpRequest httpRequest, DownloadProgress progress) {
        // Only PROGRESS events update the dialog; started, completed, cancelled and failed events
        // do nothing here.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the finalize screen reports success, this screen also returns RESULT_OK and closes,
        // so both leave the back stack together.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
