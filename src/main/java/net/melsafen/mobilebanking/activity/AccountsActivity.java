/*
 * Shows the user's accounts in a grid and routes the chosen account by the `mode` string: a
 * balance request, a flow list, or one of several transaction screens. The grid is built in
 * createAdapter from the banking service's account list. The action button fetches fresh accounts
 * from the server, saves them locally and rebuilds the list. Both server calls follow one pattern:
 * register as listener, show dialog 0, keep the pending id, and run a RequestPoller on a new
 * thread whose callbacks dismiss the dialog on the UI thread before handling the result or showing
 * an error code. Child screens started with request code 2 close this screen when they return
 * RESULT_OK.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.melsafen.database.entity.Entity;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.mobilebanking.activity.base.StandardBrowseActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.RemainResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.ui.AppPreferences;

public class AccountsActivity extends StandardBrowseActivity implements
        ResponseListener {

    /**
     * Holds the last array parsed from an accounts reply; the grid itself is rebuilt from the
     * service's list, not from this field.
     */
    private AccountAndType[] accounts;
    private GridView accountsGrid;

    /**
     * Message for dialog 22; it survives recreation through onSaveInstanceState and onCreate. If
     * it is null when the dialog is prepared, the activity finishes instead of showing the dialog.
     */
    private String resultMessage;
    private AccountAndType selectedAccount;
    /**
     * Passes the parsed reply from the poller thread to the UI runnable in openRemainScreen; it is
     * cleared once placed in the intent.
     */
    private RemainResult remainResult;
    /**
     * Set to true by requestRemain and to false by requestAccounts; isSyncAvailable reads it.
     */
    private boolean remainMode;

    /**
     * Compared with equals in several methods, so it must be non-null before setupContent runs.
     */
    protected String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState.containsKey("resultMessage"))
            resultMessage = savedInstanceState.getString("resultMessage");
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.empty_grid_text))
                .setText(R.string.empty_accounts_list);
        accountsGrid = (GridView) findViewById(R.id.items_grid);

        // In "accounts" mode the rows get the other selector and no click listener, so the grid is
        // display-only; every other mode registers this activity for item clicks.
        if (mode.equals("accounts")) {
            accountsGrid
                    .setSelector(R.drawable.grid_row_selector_bg_tr);
        } else {
            accountsGrid
                    .setSelector(R.drawable.grid_row_selector_bg);
            accountsGrid.setOnItemClickListener(this);
        }

        TextView textNotice = (TextView) findViewById(R.id.textNotice);
        // The same notice choice is repeated in createAdapter, because that method makes the
        // notice strip visible again.
        if (mode.equals("accounts")) {
            findViewById(R.id.linNoticeChooseSourceAccount).setVisibility(
                    View.GONE);
        } else if (mode.equals("balance") || mode.equals("GO_TO_REMAIN_LIST")) {
            textNotice.setText(getString(R.string.choose_account));
        } else {
            textNotice.setText(getString(R.string.choose_source_acount));
        }

        bankingService = MobileBankingService.getInstance();
        // Becomes true only on a fresh start, when no saved state is passed in.
        this.longPressed = savedInstanceState == null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is refreshed only when there is no adapter or it is empty, so returning from a
        // child screen keeps a list that is already filled.
        if (!this.isFinishing() && (listView.getAdapter() == null
                || listView.getAdapter().getCount() == 0)) {
            refreshList();
        }

    }

    /**
     * Draws each account into the row layout given at construction: the type goes on line one and
     * the number on line two, both with Persian digits.
     */
    public class AccountAdapter extends ArrayAdapter<AccountAndType> {
        int layoutRes;

        public AccountAdapter(Context context, int resource,
                              List<AccountAndType> objects) {
            super(context, resource, objects);
            layoutRes = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountAndType account = getItem(position);
            LinearLayout linearLayout;
            // A new row is inflated only when no recycled view is supplied; a recycled view is
            // assumed to be a LinearLayout from the same layout.
            if (convertView == null) {
                linearLayout = (LinearLayout) ((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(layoutRes, null, false);
            } else {
                linearLayout = (LinearLayout) convertView;
            }

            TextView labelViewOne = (TextView) linearLayout
                    .findViewById(R.id.items_grid_row_line_one);
            TextView labelViewTwo = (TextView) linearLayout
                    .findViewById(R.id.items_grid_row_line_two);
            labelViewOne.setText(NumberUtils.toPersianDigits(String
                    .valueOf(account.accountType)));
            labelViewTwo.setText(NumberUtils.toPersianDigits(String
                    .valueOf(account.accountNumber)));

            return linearLayout;
        }
    }

    @Override
    protected Class<? extends Activity> getHelpActivity() {
        return null;
    }

    @Override
    protected void onActionButtonClick() {
        this.requestAccounts();
    }

    @Override
    protected void openItem(Entity entity) {
        // The entity must be an AccountAndType, or the cast throws.
        selectedAccount = (AccountAndType) entity;
        // The remain mode starts a network request, and balance mode opens the flow list without
        // waiting for a result. The other modes start a child screen with request code 2. A mode
        // not listed here does nothing.
        if (mode.equals("GO_TO_REMAIN_LIST")) {
            this.requestRemain(selectedAccount);
        } else if (mode.equals("balance")) {
            Intent intentFlowList = new Intent(getBaseContext(),
                    FlowListActivity.class);
            intentFlowList.putExtra("ACCOUNT", selectedAccount);
            startActivity(intentFlowList);
        } else if (mode.equals("payment.xml")) {
            Intent intent = new Intent(getBaseContext(), PaymentActivity.class);
            intent.putExtra("ACCOUNT", selectedAccount);
            startActivityForResult(intent, 2);
        } else if (mode.equals("transfer")) {
            Intent intent = new Intent(getBaseContext(), TransferActivity.class);
            intent.putExtra("ACCOUNT", selectedAccount);
            startActivityForResult(intent, 2);
        } else if (mode.equals("GO_TO_QEST")) {
            Intent intent = new Intent(getBaseContext(), PayQestActivity.class);
            intent.putExtra("ACCOUNT", selectedAccount);
            startActivityForResult(intent, 2);
        } else if (mode.equals("GOTO_INTERBANK_TRANSFER")) {
            Intent intent = new Intent(getBaseContext(),
                    InterbankTransferActivity.class);
            intent.putExtra("ACCOUNT", selectedAccount);
            // The transaction type is copied from this activity's own intent, so its extras must
            // be non-null in this mode; a missing key gives 0.
            intent.putExtra("PARAM_TRANS_TYPE", getIntent().getExtras().getInt("PARAM_TRANS_TYPE"));
            startActivityForResult(intent, 2);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Builds a non-cancelable alert whose OK button only dismisses it; the message text is
            // set each time in onPrepareDialog.
            case 22:
                dialog = new Dialog(this, R.style.Theme_CustomDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dlg_alert);
                dialog.setCancelable(false);
                Button okButton = (Button) dialog.findViewById(R.id.btnOk);
                okButton.setText(R.string.ok);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AccountsActivity.this
                                .dismissDialog(22);
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (resultMessage != null) {
            outState.putString("resultMessage", resultMessage);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 22:
                // With no message to show, the screen closes instead of showing an empty alert.
                if (resultMessage == null) {
                    finish();
                } else {
                    ((TextView) dialog.findViewById(R.id.textMsg))
                            .setText(resultMessage);
                }
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    protected ArrayAdapter<? extends Entity> createAdapter() {
        // The list must be non-null because size() is called on it directly. The view changes go
        // through runOnUiThread, so they work whether this method runs on or off the UI thread.
        List<AccountAndType> accountAndTypes = bankingService.getAccountList();
        if (accountAndTypes.size() != 0) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.linNoticeChooseSourceAccount)
                            .setVisibility(View.VISIBLE);
                    findViewById(R.id.empty_grid).setVisibility(View.GONE);
                    TextView textNotice = (TextView) findViewById(R.id.textNotice);
                    findViewById(R.id.linNoticeChooseSourceAccount)
                            .setVisibility(View.VISIBLE);

                    // Repeats the mode-specific notice from setupContent, since the strip was just
                    // forced visible above.
                    if (mode.equals("accounts")) {
                        findViewById(R.id.linNoticeChooseSourceAccount)
                                .setVisibility(View.GONE);
                    } else if (mode.equals("balance")
                            || mode.equals("GO_TO_REMAIN_LIST")) {
                        textNotice.setText(getString(R.string.choose_account));
                    } else {
                        textNotice.setText(getString(R.string.choose_source_acount));
                    }
                }
            });
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.linNoticeChooseSourceAccount)
                            .setVisibility(View.GONE);
                    findViewById(R.id.empty_grid).setVisibility(View.VISIBLE);
                }
            });
        }
        return new AccountAdapter(this, R.layout.items_grid_row,
                accountAndTypes);
    }

    @Override
    protected void deleteItem(Entity entity) {

    }

    protected boolean isItemEnabled(Entity entity) {
        return true;
    }

    @Override
    protected boolean isSyncAvailable() {
        // Sync is offered only after a balance request, and only while the service reports market
        // mode.
        return remainMode && bankingService.isMarketMode();
    }

    /**
     * Sends a balance request for one account and waits for the reply through a poller. A received
     * reply is parsed and shown on a new screen; failure or cancellation shows an error dialog
     * instead.
     */
    private void requestRemain(final AccountAndType account) {
        remainMode = true;

        bankingService = MobileBankingService.getInstance();
        bankingService.setListener(this);
        showDialog(0);
        // The returned id ties the poller to this request.
        pendingId = bankingService.getRemain(AppPreferences.getAuthenticateResult(),
                AppPreferences.getSerial(), account.accountNumber,
                DeviceInfo.getDeviceId());
        poller = new RequestPoller(pendingId) {
            @Override
            public void onStopped() {
                finishWithCheckLogToast();
            }

            @Override
            public void onResponse(Response response) {
                if (!AccountsActivity.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AccountsActivity.this.syncDialog != null
                                    && AccountsActivity.this.syncDialog
                                    .isShowing())
                                AccountsActivity.this
                                        .dismissDialog(0);
                        }
                    });
                    // CANCELLED and FAILED replies end here without an error dialog; only the
                    // poller's failure and cancel callbacks show one.
                    if (response.getStatus().equals("CANCELLED")
                            || response.getStatus().equals("FAILED")) {
                        return;
                    }
                    if (response.getStatus().equals("RECEIVED")) {
                        try {
                            // Parsed as result type 114 into a RemainResult. A ServiceException's
                            // code goes to the error dialog, and the remain screen is not opened.
                            remainResult = (RemainResult) bankingService
                                    .parseResult((byte) 114, response.getData());
                            openRemainScreen(account);
                        } catch (ServiceException e) {
                            showErrorDialog(e.getCode());
                        }

                    }
                }
            }

            @Override
            public void onFailed(Request request) {
                if (!AccountsActivity.this.isFinishing()) {
                    AccountsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AccountsActivity.this.syncDialog != null
                                    && AccountsActivity.this.syncDialog
                                    .isShowing())
                                AccountsActivity.this
                                        .dismissDialog(0);
                        }
                    });
                    // Failure shows code 1001 and cancellation shows code 1002, so the two cases
                    // stay distinct for the user.
                    showErrorDialog((short) 1001);
                }
            }

            @Override
            public void onCancelled(Request request) {
                if (!AccountsActivity.this.isFinishing()) {
                    AccountsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AccountsActivity.this.syncDialog != null
                                    && AccountsActivity.this.syncDialog
                                    .isShowing())
                                AccountsActivity.this
                                        .dismissDialog(0);
                        }
                    });
                    showErrorDialog((short) 1002);
                }
            }
        };
        // The poller runs on its own thread, so every callback above reaches the UI through
        // runOnUiThread.
        new Thread(poller).start();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from staying attached to a destroyed activity.
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Dismisses the wait dialog, then, if the screen is still live, opens RemainDesActivity with
     * the account and the parsed result.
     */
    private void openRemainScreen(final AccountAndType account) {
        AccountsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AccountsActivity.this.syncDialog != null
                        && AccountsActivity.this.syncDialog.isShowing())
                    AccountsActivity.this.syncDialog.dismiss();
            }
        });

        if (!AccountsActivity.this.isFinishing()) {
            AccountsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intentRemainList = new Intent(getBaseContext(),
                            RemainDesActivity.class);
                    intentRemainList.putExtra("ACCOUNT", account);
                    intentRemainList.putExtra("REMAIN", remainResult);
                    AccountsActivity.this.startActivity(intentRemainList);
                    // Cleared after it is placed in the intent, so a later reply cannot reuse an
                    // old result.
                    remainResult = null;
                }
            });
        }
    }

    private void requestAccounts() {
        // Clears remain mode so that isSyncAvailable stays false for the accounts refresh.
        remainMode = false;

        bankingService = MobileBankingService.getInstance();
        bankingService.setListener(this);
        showDialog(0);
        pendingId = bankingService.getAccounts(AppPreferences.getAuthenticateResult(),
                AppPreferences.getSerial(), DeviceInfo.getDeviceId());
        poller = new RequestPoller(pendingId) {
            @Override
            public void onStopped() {
                finishWithCheckLogToast();
            }

            @Override
            public void onResponse(Response response) {
                if (!AccountsActivity.this.isFinishing()) {
                    AccountsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AccountsActivity.this.syncDialog != null
                                    && AccountsActivity.this.syncDialog
                                    .isShowing())
                                AccountsActivity.this
                                        .dismissDialog(0);
                        }
                    });
                    if (response.getStatus().equals("CANCELLED")
                            || response.getStatus().equals("FAILED")) {
                        return;
                    }
                    if (response.getStatus().equals("RECEIVED")) {
                        try {
                            // The reply is parsed as result type 97 into an array and saved
                            // locally only when it is non-null. onAccountsLoaded still runs, so
                            // the list is rebuilt from the service either way.
                            accounts = (AccountAndType[]) bankingService
                                    .parseResults(
                                            (byte) 97,
                                            response.getData());
                            if (accounts != null) {
                                LocalDataService.getInstance().saveAccounts(accounts);
                            }
                            onAccountsLoaded();
                        } catch (ServiceException e) {
                            showErrorDialog(e.getCode());
                        }

                    }
                }
            }

            @Override
            public void onFailed(Request request) {
                if (!AccountsActivity.this.isFinishing()) {
                    AccountsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AccountsActivity.this.syncDialog != null
                                    && AccountsActivity.this.syncDialog
                                    .isShowing())
                                AccountsActivity.this
                                        .dismissDialog(0);
                        }
                    });
                    showErrorDialog((short) 1001);
                }
            }

            @Override
            public void onCancelled(Request request) {
                if (!AccountsActivity.this.isFinishing()) {
                    AccountsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AccountsActivity.this.syncDialog != null
                                    && AccountsActivity.this.syncDialog
                                    .isShowing())
                                AccountsActivity.this
                                        .dismissDialog(0);
                        }
                    });
                    showErrorDialog((short) 1002);
                }
            }
        };
        new Thread(poller).start();
    }

    /**
     * On the UI thread, dismisses the wait dialog, shows a short "updated" toast and rebuilds the
     * grid through refreshList.
     */
    private void onAccountsLoaded() {
        AccountsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AccountsActivity.this.syncDialog != null
                        && AccountsActivity.this.syncDialog.isShowing())
                    AccountsActivity.this.syncDialog.dismiss();
                Toast.makeText(AccountsActivity.this, R.string.updated,
                        Toast.LENGTH_SHORT).show();
                AccountsActivity.this.refreshList();
            }
        });
    }

    @Override
    public void onProgress(HttpRequest task, final DownloadProgress progress) {
        // Only PROGRESS events have an effect: they pass the percent to dialog 0. All other stages
        // are ignored here.
        if (progress.equals(DownloadProgress.STARTED)) {
        } else if (progress.equals(DownloadProgress.PROGRESS)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccountsActivity.this.updateProgress(0, progress.percent);
                }
            });
        } else if (progress.equals(DownloadProgress.COMPLETED)) {
        } else if (progress.equals(DownloadProgress.CANCELLED)) {
        } else if (progress.equals(DownloadProgress.FAILED)) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that reports RESULT_OK closes this picker as well, so the flow goes back
        // past it; any other result keeps it open.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
