/*
 * Collects a destination card or account number and an amount, checks the length of the number,
 * and sends a transfer inquiry for the source account passed in the ACCOUNT extra. The inquiry id
 * is polled on a background thread by a RequestPoller whose callbacks dismiss progress dialog 0,
 * report errors, or parse the reply into transferResult. On a received reply the finalize screen
 * is started for result with request code 2, and a RESULT_OK from it closes this screen with
 * RESULT_OK too. The radio button decides both the digit limit of the formatter and which inquiry
 * argument carries the number.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.AccountAmountForm;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.TransferResult;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.AmountFormatWatcher;
import net.melsafen.mobilebanking.util.DashTextWatcher;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.transfer, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.transfer_title, confirmButtonId = R.id.transfer_button)
public class TransferActivity extends BaseDialogActivity implements ResponseListener {
    /**
     * Inserts dashes into the destination field; its maximum length is switched between
     * accountNumberLength and 16 by the radio listener.
     */
    private DashTextWatcher cardFormatter;
    private EditText targetNumberInput;
    private EditText amountInput;
    private RadioButton accountNumberRadio;
    /**
     * Source account from the ACCOUNT extra; its accountNumber is sent with the inquiry and the
     * whole object is forwarded to the finalize screen.
     */
    private AccountAndType account;
    /**
     * Written on the poller thread in onResponse and read in the UI-thread runnable posted by
     * openFinalizeScreen, which is only reached after the assignment.
     */
    private TransferResult transferResult;

    /**
     * Static, so it holds the value read from resources by the latest setupContent; both the
     * formatter limit and the length check in submitTransfer depend on it.
     */
    private static int accountNumberLength;

    LogFactory.TaggedLogger log = LogFactory.getInstance().createLogger("TransferActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // The source account must arrive as a Serializable AccountAndType under ACCOUNT; it is
        // read before the base onCreate runs.
        account = (AccountAndType) extras.getSerializable("ACCOUNT");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {

        accountNumberLength = getResources().getInteger(R.integer.transfer_account_length);

        targetNumberInput = (EditText) findViewById(R.id.target_number_enter);
        targetNumberInput.setOnFocusChangeListener(new NoOpFocusListener());
        amountInput = (EditText) findViewById(R.id.amount_enter);
        amountInput.setOnFocusChangeListener(new NoOpFocusListener());

        watchTextField(targetNumberInput);
        watchTextField(amountInput);
        amountInput.addTextChangedListener(new AmountFormatWatcher(amountInput));

        bankingService = MobileBankingService.getInstance();

        accountNumberRadio = (RadioButton) findViewById(R.id.radioToAccountNum);
        accountNumberRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means an account number, so the limit becomes accountNumberLength;
                // unchecked means a card number, capped at 16 digits.
                if (isChecked)
                    cardFormatter.setMaxLength(accountNumberLength);
                else
                    cardFormatter.setMaxLength(16);
            }
        });

        // The formatter starts with the account-number limit; the radio listener changes it
        // whenever the check state changes.
        cardFormatter = new DashTextWatcher(targetNumberInput, accountNumberLength);
        targetNumberInput.addTextChangedListener(cardFormatter);

        View mutualAccounts = findViewById(R.id.btnMutualAccounts);
        // The button is shown and wired only when Utils.hasMutualAccount() is true and the layout
        // contains it; otherwise it is left as the layout defines it.
        if (Utils.hasMutualAccount())
            if (mutualAccounts != null) {
                mutualAccounts.setVisibility(View.VISIBLE);
                mutualAccounts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 3 picks account numbers, 1 picks card numbers
                        int type = accountNumberRadio.isChecked() ? 3 : 1;
                        showMutualAccountPicker(type, targetNumberInput, null);
                    }
                });
            }
    }

    @Override
    protected void setSubmitEnabled(boolean enabled) {
        // Enable state and text color change together, so a disabled button also looks disabled.
        Button btn = (Button) findViewById(R.id.transfer_button);
        if (enabled) {
            btn.setEnabled(true);
            btn.setTextColor(getResources().getColor(R.color.btn_text_color_enable));
        } else {
            btn.setEnabled(false);
            btn.setTextColor(getResources().getColor(R.color.btn_text_color_disable));
        }
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        // No fixed successor: the finalize screen is launched explicitly by openFinalizeScreen.
        return null;
    }

    @Override
    protected void onConfirm() {
        submitTransfer();
    }

    @Override
    protected boolean isSubmitValid() {
        // Reports valid unconditionally; the length checks run in submitTransfer when the button
        // is pressed.
        return true;
    }

    @Override
    protected boolean isAsyncAllowed() {
        // Follows the service's market mode; bankingService is assigned in setupContent, so it
        // must have run before this is asked.
        return bankingService.isMarketMode();
    }

    private void submitTransfer() {
        boolean accountNumberSelected = accountNumberRadio.isChecked();
        // validate
        AccountAmountForm form = new AccountAmountForm(this);
        form.populateToBean();
        String acctNum = form.getAccountNumber();
        // Dashes inserted by the formatter are stripped before counting: for example
        // 6037-9912-3456-7890 counts as 16 digits and passes the card check.
        int enteredNumberLength = acctNum.replaceAll("-", "").length();

        // A failed check shows a toast and returns before any dialog is shown or any request is
        // sent.
        if (accountNumberSelected) {
            if (enteredNumberLength != accountNumberLength) {
                // The message embeds accountNumberLength, and NumberUtils.toPersianDigits converts
                // the digits of the whole text for display.
                Toast.makeText(this, NumberUtils.toPersianDigits("شماره حساب باید " + accountNumberLength + " رقم باشد."), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            if (enteredNumberLength != 16) {
                Toast.makeText(this, NumberUtils.toPersianDigits(getString(R.string.invalid_card_num_length)), Toast.LENGTH_LONG).show();
                return;
            }
        }

        Utils.hideKeyboard(getWindow().getDecorView());

        bankingService = MobileBankingService.getInstance();
        // The listener is set before the request so progress events reach onProgress. Dialog 0
        // is dismissed again in every poller callback.
        bankingService.setListener(this);
        showDialog(0);
        // The same number goes into one of two positional arguments: the account slot when the
        // radio is checked, the card slot otherwise, with the other passed as an empty string.
        // pendingId identifies the request for the poller and is later forwarded as
        // PARAM_PARENT_REQUEST.
        if (accountNumberSelected) {// Account Number
            pendingId = bankingService.requestTransferInquiry(AppPreferences.getAuthenticateResult(), acctNum, "", DeviceInfo.getDeviceId(), account.accountNumber, form
                    .getAmount().longValue());
        } else {// Card Number
            pendingId = bankingService.requestTransferInquiry(AppPreferences.getAuthenticateResult(), "", acctNum, DeviceInfo.getDeviceId(), account.accountNumber, form
                    .getAmount().longValue());
        }
        // The poller runs on its own thread, so each callback first checks isFinishing and posts
        // any dialog work to the UI thread.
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
                // CANCELLED and FAILED replies end silently here, after the dialog dismissal has
                // been posted.
                if (response.getStatus().equals("CANCELLED") || response.getStatus().equals("FAILED"))
                    return;

                if (response.getStatus().equals("RECEIVED")) {
                    try {
                        // Parse code 115 goes with the inquiry reply and the result is cast
                        // straight to TransferResult; a ServiceException is reported by its code
                        // instead of opening the next screen.
                        transferResult = (TransferResult) bankingService.parseResult((byte) 115, response.getData());
                        openFinalizeScreen();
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
                // A failed request is reported with the fixed code 1001, a cancelled one below
                // with 1002.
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

                // When polling stops the activity closes through finishWithLogMessage, without the
                // dialog dismissal the other callbacks post.
                finishWithLogMessage();
            }
        };
        new Thread(poller).start();

    }

    /**
     * Called from the poller thread once transferResult is set. The dialog dismissal and the
     * launch are posted as two runnables, so they run on the UI thread in that order.
     */
    private void openFinalizeScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (syncDialog != null && syncDialog.isShowing())
                    dismissDialog(0);
            }
        });
        // Skips the launch if the activity began finishing in the meantime.
        if (isFinishing())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The form is read again on the UI thread to take the amount that was entered.
                AccountAmountForm form = new AccountAmountForm(TransferActivity.this);
                form.populateToBean();

                Intent intent = new Intent(getBaseContext(), TransferFinalizeActivity.class);
                intent.putExtra("ACCOUNT", account);

                // Owner names are joined with a comma and space: owners A and B give "A, B", a
                // single owner gives just that name, and an empty array gives an empty string.
                StringBuffer owners = new StringBuffer();
                GenericResult results[] = transferResult.getOwners();

                for (int i = 0; i < results.length; i++) {
                    owners.append(results[i].result);
                    if (i + 1 < results.length) {
                        owners.append(", ");
                    }
                }

                intent.putExtra("OWNER", owners.toString());
                intent.putExtra("DESTINATION", transferResult.destinationNumber);
                intent.putExtra("AMOUNT", String.valueOf(form.getAmount()));
                // pendingId is passed as text so the finalize screen can look up the inquiry
                // request, link it to the transfer and cancel it on back.
                intent.putExtra("PARAM_PARENT_REQUEST", String.valueOf(pendingId));
                intent.putExtra("PARAM_REFERENCE", transferResult.getReference());

                // Request code 2 is matched in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public void onProgress(HttpRequest httpRequest, final DownloadProgress progress) {
        // Only PROGRESS events have an effect: they update dialog 0's percentage through
        // runOnUiThread, since this listener may be called off the UI thread. Every other state is
        // ignored.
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
        // A RESULT_OK from the finalize screen closes this screen with RESULT_OK too; any other
        // result leaves the user here to edit and resend.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

}
