/*
 * Final confirmation step of a transfer. It shows the amount, source, destination and owner name
 * from the intent's serialized "request" item and may ask for a second PIN. On confirm it starts
 * the transfer through MobileBankingService and polls the pending id on a background thread. The
 * poller closes progress dialog 0 on a response, failure or cancellation. A received response is
 * parsed into genericResult, logged to card history and shown in result dialog 144, whose OK
 * button returns RESULT_OK; genericResult is kept in the instance-state bundle so that dialog can
 * be refilled after recreation.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.ItemModel;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

/**
 * The confirm button id given here is the same transfer_button that setSubmitEnabled toggles.
 */
@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.transfer_shetaabi_activity_4, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_transfer_shetaabi_4, confirmButtonId = R.id.transfer_button)
public class TransferShetaabiActivity4 extends BaseDialogActivity implements
		ResponseListener {

	/**
	 * Transfer details from the "request" extra: title is the source, subtitle the destination and
	 * reference the destination owner's name, while code, description, date and amount also feed
	 * startTransfer.
	 */
	ItemModel transferRequest;

	LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger(
			"TransferShetaabiActivity3");

	protected boolean busy = false;
	/**
	 * True between onPause and onResume.
	 */
	boolean paused = false;
	private Dialog resultDialog;

	/**
	 * Written on the poller thread when a response parses, read when dialog 144 is prepared, and
	 * saved across recreation.
	 */
	private GenericResult genericResult;
	private String referenceId;
	/**
	 * Request id of the previous step: on confirm its stored request is linked to the new
	 * transfer, and a back press cancels it.
	 */
	private String parentRequestId;

	private OnClickListener finishListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores a result saved by onSaveInstanceState so a recreated dialog 144 still has a
		// number to show instead of finishing the activity.
		if (savedInstanceState != null
				&& savedInstanceState.get("genericResult") != null) {
			genericResult = (GenericResult) savedInstanceState
					.get("genericResult");
		}
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		// Extras are read with no null check, so the launching intent must carry them.
		transferRequest = (ItemModel) getIntent().getExtras().getSerializable(
				"request");
		referenceId = getIntent().getExtras().getString("PARAM_REFERENCE");
		parentRequestId = getIntent().getExtras().getString("PARAM_PARENT_REQUEST");

		TransferForm form = new TransferForm(this);
		form.setAmount(transferRequest.getAmount());
		form.setFrom(transferRequest.getTitle());
		form.setTo(transferRequest.getSubtitle());
		form.setDestOwnerName(transferRequest.getReference());
		form.populateToView();

		EditText viewPin2 = (EditText) findViewById(R.id.edit_pin2);
		// When the has_pin2 resource is true, submit starts disabled and the PIN field is
		// registered with watchTextField and focused; otherwise the field and its title are
		// hidden.
		if (getResources().getBoolean(R.bool.has_pin2)) {
			setSubmitEnabled(false);
			watchTextField(viewPin2);
			viewPin2.requestFocus();
		} else {
			viewPin2.setVisibility(View.GONE);
			findViewById(R.id.edit_pin2_title).setVisibility(View.GONE);
		}

		bankingService = MobileBankingService.getInstance();
	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected boolean isSubmitValid() {
		return false;
	}

	@Override
	protected void setSubmitEnabled(boolean enabled) {
		findViewById(R.id.transfer_button).setEnabled(enabled);
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	@Override
	public void onProgress(HttpRequest source, final DownloadProgress event) {
		// Only PROGRESS events act: the percent is posted to progress dialog 0 on the UI thread.
		if (event.equals(DownloadProgress.STARTED)) {

		} else if (event.equals(DownloadProgress.PROGRESS)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateProgress(0, event.percent);
				}
			});
		} else if (event.equals(DownloadProgress.COMPLETED)) {

		} else if (event.equals(DownloadProgress.CANCELLED)) {

		} else if (event.equals(DownloadProgress.FAILED)) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child started with request code 2 that returns RESULT_OK ends this step too and passes
		// RESULT_OK on to the caller.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onConfirm() {
		// Only PIN2 is read from the form; every other transfer field comes from transferRequest.
		TransferForm form = new TransferForm(this);
		form.populateToBean();

		bankingService = MobileBankingService.getInstance();
		// The listener is set before startTransfer so progress for this request reaches
		// onProgress.
		bankingService.setListener(this);

		showDialog(0);

		// The date goes through Utils.formatYearMonth. The returned pendingId is both the id the
		// poller watches and the request id looked up below.
		pendingId = bankingService.startTransfer(
				AppPreferences.getAuthenticateResult(),
				AppPreferences.getSerial(), transferRequest.getTitle(),
				transferRequest.getCode(), transferRequest.getDescription(),
				Utils.formatYearMonth(transferRequest.getDate()),
				transferRequest.getSubtitle(), transferRequest.getAmount(),
				DeviceInfo.getDeviceId(), referenceId,
				form.getPin2());


		// If the parent request is stored, its next request becomes the stored request with the
		// new id, chaining the steps; a missing parent is skipped.
		Request request = LocalDataService.getInstance().getRequestByRid(parentRequestId);
		if (request != null) {
			request.setNextRequest(LocalDataService.getInstance().getRequestByRid(
				String.valueOf(pendingId)));
			LocalDataService.getInstance().updateRequest(request);
		}
		
		poller = new RequestPoller(pendingId) {
			@Override
			public void onResponse(Response response) {
				// Poller callbacks do nothing once the activity is finishing, so no dialog is
				// touched on a closing window.
				if (isFinishing())
					return;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The isShowing check matters because dismissDialog throws for an id that
						// was never shown.
						if (syncDialog != null && syncDialog.isShowing()) {
							dismissDialog(0);
						}
					}
				});
				// Only RECEIVED leads anywhere; CANCELLED and FAILED fall through with the
				// progress dialog already closed.
				if (response.getStatus().equals("CANCELLED")) {

				} else if (response.getStatus().equals("FAILED")) {

				} else if (response.getStatus().equals("RECEIVED")) {
					try {
						// Parsed as result type 120. If a ServiceException is thrown, its code is
						// shown as an error and no card history or result dialog follows.
						genericResult = bankingService
								.parseResult((byte) 120,
										response.getData());
						// Saves destination and owner name, stamped with the current time in
						// milliseconds as a string.
						LocalDataService.getInstance().saveCardHistory(
								transferRequest.getSubtitle(),
								transferRequest.getReference(),
								String.valueOf(System.currentTimeMillis()));

						// showDialog must run on the UI thread; onPrepareDialog then fills the
						// dialog from genericResult.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showDialog(144);
							}
						});

					} catch (ServiceException se) {
						showError(se.getCode());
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
						if (syncDialog != null && syncDialog.isShowing()) {
							dismissDialog(0);
						}
					}
				});
				// Fixed codes separate a failed request (1001) from a cancelled one (1002).
				showError((short) 1001);
			}

			@Override
			public void onCancelled(Request request) {
				if (isFinishing())
					return;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (syncDialog != null && syncDialog.isShowing()) {
							dismissDialog(0);
						}
					}
				});
				showError((short) 1002);
			}

			@Override
			public void onStopped() {
				if (isFinishing())
					return;
				finishWithLogMessage();
			}
		};
		new Thread(poller).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 144:
			// Not cancelable, so the only way out is the OK button, which sets RESULT_OK and
			// finishes.
			resultDialog = new Dialog(this, R.style.Theme_CustomDialog);
			resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			resultDialog.setContentView(R.layout.result_dialog);
			resultDialog.setCancelable(false);
			Button btnResultFinish = (Button) resultDialog
					.findViewById(R.id.result_dialog_btn);
			btnResultFinish.setText(R.string.ok);
			btnResultFinish.setOnClickListener(finishListener);
			return resultDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 144:
			// With no parsed result there is nothing to show, so the activity closes instead.
			if (genericResult == null) {
				finish();
				return;
			}
			((TextView) resultDialog.findViewById(R.id.result_dialog_info))
					.setText(R.string.result_dialog_info);
			((TextView) resultDialog.findViewById(R.id.result_dialog_number))
					.setText(NumberUtils.toPersianDigits(genericResult.result));
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		if (genericResult != null)
			bundle.putSerializable("genericResult", genericResult);
		super.onSaveInstanceState(bundle);
	}	
	
	@Override
	public void onBackPressed() {
		// Marks the previous step's request cancelled before leaving.
		LocalDataService.getInstance().cancelRequest(parentRequestId);
		super.onBackPressed();
	}

}
