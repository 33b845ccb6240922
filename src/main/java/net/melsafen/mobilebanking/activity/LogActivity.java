/*
 * Shows the locally stored log of banking requests as a list, and lets the user open an entry,
 * delete it or ask the server to verify it. refreshList reads the requests on a single background
 * thread and hands them to the UI thread, which refills the requests list that RequestAdapter is
 * built over. Each row shows the request time in the Persian calendar and a label with its result
 * message. showConfirmDialog sets selectedRequest, which the options listener, the delete dialog
 * (id 14) and the verify flow all read. Verifying calls the banking service and polls for the
 * reply on its own thread, with progress dialog 0 open meanwhile; the reply is stored as a
 * VerifyResult and shown in dialog 13.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.database.entity.Entity;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.activity.base.StandardBrowseActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.VerifyResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.OptionsDialog;
import net.melsafen.calendar.DateFormatter;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.calendar.PersianCalendar;
import net.melsafen.ui.AppPreferences;

@ItemListConfig(
layoutId = R.layout.log_list, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_log, windowFeature = R.layout.forme_title, listViewId = R.id.items_grid, selectorRes = R.drawable.grid_row_selector_bg)
public class LogActivity extends StandardBrowseActivity implements ResponseListener {

    static TaggedLogger logger = LogFactory.getInstance().createLogger("LogActivity");
    /**
     * One worker thread, so list loads queued by refreshList run one after another and never in
     * parallel; onDestroy shuts it down.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * The entry chosen in showConfirmDialog; the options listener, fetchDetails and the delete
     * button read it later, and it is saved across recreation.
     */
    private Request selectedRequest = null;
    /**
     * Set on the worker thread when a load starts and cleared on the UI thread once the list is
     * replaced; refreshList ignores calls while it is true.
     */
    private boolean loading = false;
    /**
     * The backing list of RequestAdapter, which is built over this same list, so refreshList
     * clears and refills it in place and then only needs notifyDataSetChanged.
     */
    private List<Request> requests = new ArrayList<Request>();
    private RequestPoller requestTask;
    private Dialog resultDialog;
    private Dialog deleteDialog;
    /**
     * Written on the poller's thread after a RECEIVED reply and read when dialog 13 is prepared.
     */
    private VerifyResult verifyResult;

    @Override
    public void setupContent(Bundle savedInstanceState) {
    }

    @Override
    protected void deleteItem(Entity entity) {
    }

    @Override
    protected boolean showConfirmDialog(Entity entity) {
        // The cast holds because refreshList fills the list only with Request entries.
        selectedRequest = (Request) entity;
        OptionsDialog dialog = new OptionsDialog((this)) {

            @Override
            public String[] getOptions() {
                // Delete is always index 0, and the verify option is offered as index 1 only when
                // the request has a uid, so case 1 below is never chosen for a request without
                // one.
                String[] options;
                if (selectedRequest.getUid() != null)
                    options = new String[] { getString(R.string.delete), getString(R.string.check_op_correctness) };
                else
                    options = new String[] { getString(R.string.delete) };
                return options;
            }
        };
        dialog.setOnOptionSelectedListener(new OptionsDialog.OptionSelectedListener() {
            @Override
            public void onOptionSelected(short optionIndex) {
                switch (optionIndex) {
                    case 0:
                        // The delete dialog is offered only for a finished request; its Delete
                        // button checks again and also checks the follow-up request.
                        if (selectedRequest.finished()) {
                            showDialog(14);
                        } else {
                            Toast.makeText(LogActivity.this, getString(R.string.cannot_delete_request), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        fetchDetails();
                        break;
                }
            }
        });

        dialog.show();

        return true;
    }

    /**
     * Asks the server to verify the selected request and waits for the answer. It returns at once
     * when nothing is selected or the request has no uid. Otherwise it registers this activity for
     * progress callbacks, shows progress dialog 0, sends the verify call and starts a
     * RequestPoller for the returned pending id on a new thread. The poller's callbacks close
     * dialog 0 and then show either result dialog 13 or an error dialog.
     */
    private void fetchDetails() {

        if (selectedRequest == null || selectedRequest.getUid() == null)
            return;

        bankingService = MobileBankingService.getInstance();
        // Registering here sends the service's download progress to onProgress, which moves dialog
        // 0's bar.
        bankingService.setListener(this);

        // Shown before the call so that progress from the call has a dialog to update.
        showDialog(0);

        pendingId = bankingService.verifyTask(AppPreferences.getAuthenticateResult(), selectedRequest.getUid());

        requestTask = new RequestPoller(pendingId) {

            @Override
            public void onResponse(Response response) {

                // A reply can arrive after the screen has started closing, and its dialogs must
                // not be touched then.
                if (isFinishing())
                    return;

                // The poller runs on the thread started at the end of this method, so dialog calls
                // are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (syncDialog != null && syncDialog.isShowing())
                            dismissDialog(0);
                    }
                });

                // The whole condition reduces to the status being RECEIVED; for any other status
                // only the progress dialog is closed. getStatus must not return null here.
                if (!response.getStatus().equals("CANCELLED") && !response.getStatus().equals("FAILED")
                        && response.getStatus().equals("RECEIVED")) {
                    try {
                        // The service parses the reply data into a VerifyResult. The field is set
                        // before dialog 13 is posted so that onPrepareDialog finds it. A parse
                        // failure leads to the error dialog with the exception's code instead.
                        verifyResult = (VerifyResult) bankingService.parseResult((byte) 118, response.getData());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(13);
                            }
                        });
                    } catch (ServiceException e) {
                        showErrorDialog(e.getCode());
                    }
                }
            }

            @Override
            public void onStopped() {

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

                // A failure and a cancellation each show their own fixed error code, 1001 and
                // 1002.
                showErrorDialog((short) 1001);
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

                showErrorDialog((short) 1002);
            }
        };

        // Each verify starts a fresh thread, and requestTask keeps only the latest poller.
        new Thread(requestTask).start();

    }

    @Override
    public void onProgress(HttpRequest httpRequest, final DownloadProgress progress) {
        // Only PROGRESS events move the bar, and other DownloadProgress values are ignored. The
        // percent goes to dialog 0 on the UI thread.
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
    protected void onActionButtonClick() {
    }

    @Override
    protected void openItem(Entity item) {
        Request request = (Request) item;
        // The details screen gets the request's rid; when it returns, onActivityResult reloads the
        // list.
        Intent i = new Intent(this, LogDetailsActivity.class);
        i.putExtra("PARAM_LOG_REQUEST_ID", request.getRid());
        startActivityForResult(i, 0);
    }

    @Override
    protected Class<? extends Activity> getHelpActivity() {
        return null;
    }

    protected boolean hasActionButton() {
        return false;
    }

    @Override
    protected boolean isSyncAvailable() {
        // The verify poller is requestTask, not the screen's poller field, so it cannot go to background.
        return false;
    }

    @Override
    protected ArrayAdapter<? extends Entity> createAdapter() {
        // This screen builds its own RequestAdapter in refreshList, so the base adapter factory is
        // not used.
        throw new UnsupportedOperationException("we're using custom");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request and result codes are, so changes made in the details screen
        // show up.
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only when the list has no adapter or no rows, so coming back to a filled list does
        // not reload it; reloads after the details screen come from onActivityResult.
        if (!isFinishing() && (listView.getAdapter() == null || listView.getAdapter().getCount() == 0))
            refreshList();
    }

    @Override
    protected void refreshList() {

        // An earlier load that is still running makes this call a no-op.
        if (loading)
            return;

        if (isFinishing())
            return;

        executor.submit(new Runnable() {

            @Override
            public void run() {

                // The spinner appears only for a load into an empty list; on later reloads the old
                // rows stay visible until they are replaced.
                if (requests.size() == 0)
                    setProgressVisible(true);

                loading = true;

                // The read runs on the worker thread, off the UI thread, with Long.MAX_VALUE
                // passed to getRequests.
                final List<Request> fetched = LocalDataService.getInstance().getRequests(Long.MAX_VALUE);

                if (isFinishing())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressVisible(false);
                        // The list is replaced on the UI thread because the adapter reads it
                        // there; on the first load the adapter is created over this same list.
                        requests.clear();
                        requests.addAll(fetched);
                        if (listView.getAdapter() != null) {
                            ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
                        } else {
                            adapter = new RequestAdapter(LogActivity.this, R.layout.row_log);
                            listView.setAdapter(adapter);
                        }
                        loading = false;
                    }

                });
            }
        });

    }

    /**
     * Callable from the worker thread in refreshList, because the visibility change is posted to
     * the UI thread.
     */
    private void setProgressVisible(final boolean visible) {
        if (!isFinishing())
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.progressOnScreen).setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
    }

    /**
     * Renders one row per Request from the activity's requests list. Line one holds the weekday,
     * time and date; line two holds the operation label and result message. Both lines are
     * converted to Persian digits.
     */
    public class RequestAdapter extends ArrayAdapter<Request> {

        int rowLayout;

        public RequestAdapter(Context context, int resource) {
            super(context, resource, requests);
            this.rowLayout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout rowView;

            Request request = getItem(position);

            // A recycled row is reused when the list offers one, and a new one is inflated
            // otherwise; the row layout's root must be a LinearLayout for both casts.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = (LinearLayout) inflater.inflate(rowLayout, null, false);
            } else {
                rowView = (LinearLayout) convertView;
            }

            PersianCalendar pc = new PersianCalendar();
            // getDate must hold epoch milliseconds as a numeric string, or Long.valueOf throws
            // NumberFormatException.
            pc.setTime(new Date(Long.valueOf(request.getDate())));

            // The raw DAY_OF_WEEK value is used directly as the index into the names array.
            String dayName = DateFormatter.DayNames.names[pc.get(Calendar.DAY_OF_WEEK)];

            StringBuilder builder = new StringBuilder();
            // Locale.US gives ASCII digits, which toPersianDigits then converts in one pass over
            // the whole line.
            Formatter fmt = new Formatter(builder, Locale.US);

            // Zero padding keeps times aligned; hour 9 and minute 5 give "09:05".
            fmt.format("%02d:%02d", pc.get(Calendar.HOUR_OF_DAY), pc.get(Calendar.MINUTE));
            String timeFormat = builder.toString();

            StringBuilder builderPersian = new StringBuilder();
            Formatter fmtPersian = new Formatter(builderPersian, Locale.US);

            // Calendar's MONTH field counts from zero, hence the + 1. The year is padded to four
            // digits, and the month and day to two.
            fmtPersian.format("%04d/%02d/%02d", pc.get(Calendar.YEAR), pc.get(Calendar.MONTH) + 1, pc.get(Calendar.DATE));
            String dateFormatPersian = builderPersian.toString();

            TextView line1 = (TextView) rowView.findViewById(R.id.items_grid_row_line_one);

            // Weekday, one space, time, two spaces, then date.
            line1.setText(NumberUtils.toPersianDigits(dayName + " " + timeFormat + "  " + dateFormatPersian));

            StringBuffer message = new StringBuffer();

            String operation = null;
            // Null when getOperationTitle does not list the code.
            operation = getOperationTitle(request.getOperation());

            if (request.getOperation().equals("OP_TRANSFER_2")) {
                // a transfer that follows an installment payment request
                Request previousRequest = LocalDataService.getInstance().getRequestByNext(request);
                // The previous request may not exist, and only an installment payment before it
                // changes the label.
                if (previousRequest != null && previousRequest.getOperation().equals("OP_PAY_QEST_1")) {
                    operation = getString(R.string.OP_PAY_QEST_2);
                }
            }

            message.append(operation);
            // The label and the result message are joined with " - " before digit conversion.
            message.append(" - " + LocalDataService.getInstance().getResultMessage(LogActivity.this, request));

            TextView line2 = (TextView) rowView.findViewById(R.id.items_grid_row_line_two);
            line2.setText(NumberUtils.toPersianDigits(message.toString()));

            return rowView;
        }
    }

    /**
     * Maps a stored operation code to its localized label by exact string match, and returns null
     * for any code that is not listed.
     */
    public String getOperationTitle(String operation) {
        String strResult = null;

        // Switching on a null String throws NullPointerException, so operation must not be null.
        switch (operation) {
            case "OP_PAY_BILL_1":
                strResult = getString(R.string.OP_PAY_BILL_1);
                break;
            case "OP_PAY_BILL_2":
                strResult = getString(R.string.OP_PAY_BILL_2);
                break;
            case "OP_QUERY_REMAIN":
                strResult = getString(R.string.OP_QUERY_REMAIN);
                break;
            case "OP_QUERY_REMAIN_SHETAB":
                strResult = getString(R.string.OP_QUERY_REMAIN_SHETAAB);
                break;
            case "OP_QUERY_FLOW_LIST":
                strResult = getString(R.string.OP_QUERY_FLOW_LIST);
                break;
            case "OP_TRANSFER_1":
                strResult = getString(R.string.OP_TRANSFER_1);
                break;
            case "OP_TRANSFER_2":
                strResult = getString(R.string.OP_TRANSFER_2);
                break;
            case "OP_PASSWORD":
                strResult = getString(R.string.OP_PASSWORD);
                break;
            case "OP_ACCOUNTS":
                strResult = getString(R.string.OP_ACCOUNTS);
                break;
            case "OP_SPECIFIEDACCOUNTS":
                strResult = getString(R.string.OP_SPECIFIEDACCOUNTS);
                break;
            case "OP_LOGIN":
                strResult = getString(R.string.OP_LOGIN);
                break;
            case "OP_COMMITSPECIFIEDACCOUNTS":
                strResult = getString(R.string.OP_COMMITSPECIFIEDACCOUNTS);
                break;
            case "OP_REGISTER":
                strResult = getString(R.string.OP_REGISTER);
                break;
            case "OP_UN_REGISTER":
                strResult = getString(R.string.OP_UN_REGISTER);
                break;
            case "OP_VERIFY_TASK":
                strResult = getString(R.string.OP_VERIFY_TASK);
                break;
            case "OP_PAY_QEST_1":
                strResult = getString(R.string.OP_PAY_QEST_1);
                break;
            case "OP_MEDIAS":
                strResult = getString(R.string.OP_MEDIAS);
                break;
            case "OP_BLOCK":
                strResult = getString(R.string.OP_BLOCK);
                break;
            case "OP_TRANSFER_SHETAB_1":
                strResult = getString(R.string.OP_TRANSFER_SHETAAB_1);
                break;
            case "OP_PAYMENT_SHETAABI_1":
                strResult = getString(R.string.OP_PAYMENT_SHETAABI_1);
                break;
            case "OP_PAYMENT_SHETAABI_2":
                strResult = getString(R.string.OP_PAYMENT_SHETAABI_2);
                break;
            case "OP_TRANSFER_SHETAB_2":
                strResult = getString(R.string.OP_TRANSFER_SHETAAB_2);
                break;
            case "OP_SEC_PASSWORD":
                strResult = getString(R.string.sec_password_change);
                break;
            case "OP_TRANSFER_ACH_1":
                strResult = getString(R.string.transfer_ach);
                break;
            case "OP_TRANSFER_ACH_2":
                strResult = getString(R.string.transfer_ach_finlize);
                break;
            case "OP_TRANSFER_RTGS_1":
                strResult = getString(R.string.transfer_rtgs);
                break;
            case "OP_TRANSFER_RTGS_2":
                strResult = getString(R.string.transfer_rtgs_finlize);
                break;
        }

        return strResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the verify result so dialog 13, which the system shows again after recreation,
        // still has something to show, and the chosen request for dialog 14's delete.
        if (savedInstanceState != null && savedInstanceState.get("verifyResult") != null) {
            verifyResult = (VerifyResult) savedInstanceState.get("verifyResult");
        }
        if (savedInstanceState != null && savedInstanceState.get("selectedRequest") != null) {
            selectedRequest = (Request) savedInstanceState.get("selectedRequest");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are Serializable, as putSerializable requires. They are stored under the
        // keys that onCreate reads back.
        if (verifyResult != null)
            outState.putSerializable("verifyResult", verifyResult);
        if (selectedRequest != null)
            outState.putSerializable("selectedRequest", selectedRequest);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // New loads are no longer accepted after this. A load that is already running still
        // finishes, and its isFinishing check then skips the UI step.
        executor.shutdown();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing of a managed dialog, after onCreateDialog has built that
        // dialog once.
        switch (id) {
            case 13:
                // With no verify result the activity finishes instead of showing the dialog.
                // Otherwise status "0" shows the not-done text, "1" shows the done text, and any
                // other value shows the failed text.
                if (verifyResult == null)
                    finish();
                else
                    ((TextView) resultDialog.findViewById(R.id.textMsg)).setText(verifyResult.status.equals("0") ? getString(R.string.error_not_done) : verifyResult.status
                            .equals("1") ? getString(R.string.transaction_done) : getString(R.string.transaction_has_failed));
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {

            case 13:
                // Built once per activity instance and kept in resultDialog, which onPrepareDialog
                // fills on each showing; it is not cancelable, so only OK closes it.
                resultDialog = new Dialog(this, R.style.Theme_CustomDialog);
                resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                resultDialog.setContentView(R.layout.dlg_alert);
                resultDialog.setCancelable(false);
                Button btnOK = (Button) resultDialog.findViewById(R.id.btnOk);
                btnOK.setText(R.string.ok);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(13);
                    }
                });
                dialog = resultDialog;
                break;

            case 14:

                // The delete confirmation is not cancelable, so the user must press Cancel or
                // Delete, and both close it.
                deleteDialog = new Dialog(this, R.style.Theme_CustomDialog);
                deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                deleteDialog.setContentView(R.layout.ask_delete_dialog);
                deleteDialog.setCancelable(false);
                Button btnCancel = (Button) deleteDialog.findViewById(R.id.btnCancel);
                Button btnDelete = (Button) deleteDialog.findViewById(R.id.btnDelete);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(14);
                    }
                });
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // only delete when the request and its follow-up request have finished
                        if (selectedRequest.finished() && (selectedRequest.getNextRequest() == null || selectedRequest.getNextRequest().finished())) {
                            // The delete goes through LocalDataService, then the list is reloaded
                            // so the row disappears.
                            LocalDataService.getInstance().deleteRequestChain(selectedRequest);
                            refreshList();
                        } else {
                            Toast.makeText(LogActivity.this, getString(R.string.cannot_delete_request), Toast.LENGTH_LONG).show();
                        }
                        dismissDialog(14);
                    }
                });
                dialog = deleteDialog;
                break;

            default:
                // Other ids, including progress dialog 0, come from the base screen.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
}
