/*
 * A browse screen whose rows come from bankingService.getAccountsSpecified, and which is rebuilt
 * by refreshList after a fetch. The action button, and a row tap in activation mode, each send a
 * request through MobileBankingService and hand the returned id to poll, which runs a
 * RequestPoller on a new thread. The poller's callbacks dismiss the progress dialog, parse the
 * reply and use runOnUiThread before touching views or dialogs. The activity sets itself as the
 * service listener before each request so onProgress can drive the bar in dialog 0.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.melsafen.adapter.LayoutArrayAdapter;
import net.melsafen.database.entity.Entity;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.mobilebanking.activity.base.StandardBrowseActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndTypeSpecified;
import net.melsafen.mobilebanking.model.result.BooleanResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.ui.AppPreferences;

/**
 * Lists the accounts that can be specified for mobile banking, as AccountsActivity lists the
 * user's accounts. The action button fetches them from the server (102); in the
 * "GO_TO_ACTIVATE_ACCOUNT" mode a picked account is activated (100) and the outcome is shown in
 * dialog 22.
 */
public class AccountsSpecifiedActivity extends StandardBrowseActivity implements ResponseListener {

    /**
     * Set by the subclass before super.onCreate.
     */
    protected String mode;

    /**
     * This is the text for dialog 22. It is written on the poller's thread before showDialog is
     * posted and read in onPrepareDialog each time the dialog opens.
     */
    private String resultMessage;

    /**
     * createAdapter reads bankingService, so this method must have set it first.
     */
    @Override
    public void setupContent(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.empty_grid_text)).setText(R.string.empty_accounts_list);
        ((TextView) findViewById(R.id.textNotice)).setText(R.string.choose_account_to_activate);
        bankingService = MobileBankingService.getInstance();
    }

    @Override
    protected ArrayAdapter<? extends Entity> createAdapter() {
        // Each call rebuilds the adapter from the service's current list. With an empty list, only
        // the empty text shows and the notice is hidden; otherwise the reverse.
        List<AccountAndTypeSpecified> accounts = bankingService.getAccountsSpecified();
        findViewById(R.id.empty_grid).setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.linNoticeChooseSourceAccount).setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
        // The row layout is passed to the constructor and also returned from layoutId.
        return new LayoutArrayAdapter<AccountAndTypeSpecified>(this, R.layout.items_grid_row, accounts) {
            @Override
            public void bindItem(AccountAndTypeSpecified account, View row) {
                ((TextView) row.findViewById(R.id.items_grid_row_line_one)).setText(NumberUtils.toPersianDigits(String
                        .valueOf(account.accountType)));
                ((TextView) row.findViewById(R.id.items_grid_row_line_two)).setText(NumberUtils.toPersianDigits(String
                        .valueOf(account.accountNumber)));
            }

            @Override
            public int layoutId() {
                return R.layout.items_grid_row;
            }
        };
    }

    /**
     * Shows progress dialog 0, then asks for the list with commit false, identified by the stored
     * authentication result, the serial and the device id.
     */
    @Override
    protected void onActionButtonClick() {
        bankingService.setListener(this);
        showDialog(0);
        poll(bankingService.getSpecifiedAccounts(AppPreferences.getAuthenticateResult(),
                AppPreferences.getSerial(), DeviceInfo.getDeviceId()), false);
    }

    @Override
    protected void openItem(Entity entity) {
        // Outside this mode a tap does nothing, and mode must not be null here or equals throws.
        if (mode.equals("GO_TO_ACTIVATE_ACCOUNT")) {
            bankingService.setListener(this);
            showDialog(0);
            // commit true makes the reply parse as an activation result for the tapped account's
            // number.
            poll(bankingService.commitSpecifiedAccount(AppPreferences.getAuthenticateResult(),
                    AppPreferences.getSerial(), DeviceInfo.getDeviceId(),
                    ((AccountAndTypeSpecified) entity).accountNumber), true);
        }
    }

    /**
     * Waits for the reply on its own thread: 100 for an activation (commit), else 102 for the
     * list, which is stored and shown.
     */
    private void poll(long requestId, final boolean commit) {
        // Each call replaces pendingId and poller with the new request's.
        pendingId = requestId;
        poller = new RequestPoller(pendingId) {
            @Override
            public void onStopped() {
                finishWithCheckLogToast();
            }

            @Override
            public void onResponse(final Response response) {
                dismissProgress();
                // Only a RECEIVED reply is handled. Any other status, or a screen that is
                // finishing, is dropped silently once the dialog is gone.
                if (isFinishing() || !response.getStatus().equals("RECEIVED")) {
                    return;
                }
                try {
                    if (commit) {
                        // Code 100 parses a single BooleanResult, while 102 below parses an array
                        // through parseResults.
                        BooleanResult result = (BooleanResult) bankingService.parseResult((byte) 100,
                                response.getData());
                        // The message is chosen here, but dialog 22 is shown on the UI thread,
                        // where onPrepareDialog puts this text into it.
                        resultMessage = getString(result.success ? R.string.transaction_succeeded
                                : R.string.transaction_failed);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(22);
                            }
                        });
                    } else {
                        AccountAndTypeSpecified[] accounts = (AccountAndTypeSpecified[]) bankingService
                                .parseResults((byte) 102, response.getData());
                        // A null array leaves the stored accounts unchanged, yet the toast and
                        // refresh still run.
                        if (accounts != null) {
                            LocalDataService.getInstance().saveSpecifiedAccounts(accounts);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AccountsSpecifiedActivity.this, R.string.updated,
                                        Toast.LENGTH_SHORT).show();
                                // Reloads the list from the service so the saved accounts appear.
                                refreshList();
                            }
                        });
                    }
                } catch (ServiceException e) {
                    // A parse failure carries a code that picks the error dialog; this call is
                    // made from the poller's thread.
                    showErrorDialog(e.getCode());
                }
            }

            @Override
            public void onFailed(Request request) {
                dismissProgress();
                if (!isFinishing()) {
                    // 1001 reports a failed request and 1002 a cancelled one, each only while the
                    // screen is still open.
                    showErrorDialog((short) 1001);
                }
            }

            @Override
            public void onCancelled(Request request) {
                dismissProgress();
                if (!isFinishing()) {
                    showErrorDialog((short) 1002);
                }
            }
        };
        // The poller runs on a plain new thread, so all of its callbacks run off the UI thread.
        new Thread(poller).start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog 22 is built here; dialog 0 and the error dialogs come from the base class.
        if (id != 22) {
            return super.onCreateDialog(id);
        }
        final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_alert);
        // The dialog cannot be cancelled, so only its OK button closes it.
        dialog.setCancelable(false);
        Button button = (Button) dialog.findViewById(R.id.btnOk);
        button.setText(R.string.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissDialog keeps the dialog for reuse, and onPrepareDialog sets fresh text on
                // every later show.
                dismissDialog(22);
            }
        });
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 22) {
            ((TextView) dialog.findViewById(R.id.textMsg)).setText(resultMessage);
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public void onProgress(HttpRequest request, final DownloadProgress progress) {
        // Only PROGRESS events move the bar. Because onProgress can be called off the UI thread,
        // the percent is posted to dialog 0 through runOnUiThread.
        if (progress.equals(DownloadProgress.PROGRESS)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(0, progress.percent);
                }
            });
        }
    }

    @Override
    protected boolean showConfirmDialog(Entity entity) {
        return true;
    }

    @Override
    protected void deleteItem(Entity entity) {
    }

    @Override
    protected Class<? extends Activity> getHelpActivity() {
        return null;
    }

    @Override
    protected boolean isSyncAvailable() {
        return false;
    }
}
