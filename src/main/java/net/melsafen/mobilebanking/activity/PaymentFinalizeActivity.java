/*
 * Shows the bill details fetched by the previous step, optionally asks for a second PIN, and then
 * submits the actual payment. Its inputs come from the ACCOUNT, BILL, PAY, RESULT, uid and
 * PARAM_PARENT_REQUEST extras. On confirm the payment request is sent, linked in LocalDataService
 * as the next request of the bill-info request, and polled on a background thread. A RECEIVED
 * response is parsed into a GenericResult and shown in dialog 2, whose OK button returns RESULT_OK
 * to the caller. Pressing back cancels the parent request, and the GenericResult is kept across
 * recreation through the saved state.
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
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.PaymentVerifyHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.PaymentResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.payment_verify, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.payment_verify_title, confirmButtonId = R.id.payment_verify_button)
public class PaymentFinalizeActivity extends BaseDialogActivity implements
		ResponseListener {

	private AccountAndType account;
	/**
	 * Set by the poller on a RECEIVED response or restored in onCreate; onPrepareDialog needs it
	 * to fill dialog 2.
	 */
	private GenericResult genericResult;
	private PaymentResult paymentResult;
	private String billNumber;
	private String payCode;
	private String uid;
	private String parentRequestId;

	/**
	 * Built once by onCreateDialog for id 2 and filled each time in onPrepareDialog.
	 */
	private Dialog resultDialog;

	@Override
	protected void setSubmitEnabled(boolean enable) {
		// Only the enabled state changes here; the text colour is left as it is.
		View button = findViewById(R.id.payment_verify_button);
		button.setEnabled(enable);
	}

	@Override
	public void setupContent(Bundle savedInstanceState) {
		// Every value comes from the intent extras; an intent without extras makes these calls
		// throw.
		account = (AccountAndType) getIntent().getExtras().getSerializable(
				"ACCOUNT");
		billNumber = (String) getIntent().getExtras().getSerializable("BILL");
		payCode = (String) getIntent().getExtras().getSerializable("PAY");
		paymentResult = (PaymentResult) getIntent().getExtras().getSerializable(
				"RESULT");
		uid = getIntent().getExtras().getString("uid");

		bankingService = MobileBankingService.getInstance();

		parentRequestId = getIntent().getExtras().getString(
				"PARAM_PARENT_REQUEST");
		PaymentVerifyHolder verifyHolder = new PaymentVerifyHolder(this);
		verifyHolder.setFrom(account.accountNumber);
		verifyHolder.setBillId(billNumber);
		// The result field of the bill-info PaymentResult is what the form shows as the bill type.
		verifyHolder.setBillType(paymentResult.result);
		verifyHolder.setPayCode(payCode);
		verifyHolder.setAmount(paymentResult.amount);
		verifyHolder.populateToView();

		EditText pin2 = (EditText) findViewById(R.id.edit_pin2);
		// When the has_pin2 resource is true, submit starts disabled and the pin2 field is watched
		// and focused; otherwise the field and its title are hidden.
		if (getResources().getBoolean(R.bool.has_pin2)) {
			setSubmitEnabled(false);
			watchTextField(pin2);
			pin2.requestFocus();
		} else {
			pin2.setVisibility(View.GONE);
			findViewById(R.id.edit_pin2_title).setVisibility(View.GONE);
		}

	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2:
			resultDialog = new Dialog(this, R.style.Theme_CustomDialog);
			resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			resultDialog.setContentView(R.layout.result_dialog);
			// Not cancelable, so the OK button is the only way out of the result dialog.
			resultDialog.setCancelable(false);

			Button ok = (Button) resultDialog
					.findViewById(R.id.result_dialog_btn);
			ok.setText(R.string.ok);
			ok.setOnClickListener(okListener);
			return resultDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved only when a result exists; onCreate restores it under the same key.
		if (genericResult != null)
			outState.putSerializable("genericResult", genericResult);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null
				&& savedInstanceState.get("genericResult") != null)
			genericResult = (GenericResult) savedInstanceState
					.get("genericResult");
	}

	@Override
	protected boolean isAsyncAllowed() {
		// Asynchronous submission follows the service's market mode.
		return bankingService.isMarketMode();
	}

	@Override
	protected boolean isSubmitValid() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Backing out cancels the bill-info request this payment would be chained to.
		LocalDataService.getInstance().cancelRequest(parentRequestId);
		super.onBackPressed();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 2:
			// Without a parsed result there is nothing to show, so the screen closes instead of
			// opening an empty dialog.
			if (genericResult == null) {
				finish();
				return;
			}
			((TextView) resultDialog.findViewById(R.id.result_dialog_info))
					.setText(R.string.payment_result_dialog_info);
			((TextView) resultDialog.findViewById(R.id.result_dialog_number))
					.setText(NumberUtils.toPersianDigits(genericResult.result));
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	private View.OnClickListener okListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// PaymentActivity receives this RESULT_OK under request code 2 and closes as well.
			setResult(RESULT_OK);
			finish();
		}
	};

	private void sendPaymentRequest() {

		PaymentVerifyHolder paymentVerifyForm = new PaymentVerifyHolder(this);
		// Reads pin2 from the form into the holder before it is sent.
		paymentVerifyForm.populateToBean();

		bankingService = MobileBankingService.getInstance();
		bankingService.setListener(this);

		showDialog(0);

		// The pay code is sent as typed, while the amount and tracking code come from the
		// bill-info PaymentResult.
		pendingId = bankingService.submitPayment(
				AppPreferences.getAuthenticateResult(), uid, billNumber,
				payCode, AppPreferences.getSerial(), paymentResult.amount,
				account.accountNumber, DeviceInfo.getDeviceId(),
				paymentResult.trackingCode, paymentVerifyForm.getPin2());

		// chain the new request to the one that fetched the bill info
		Request parentRequest = LocalDataService.getInstance()
				.getRequestByRid(parentRequestId);
		// If no request matches the parent id, the payment is sent without being chained.
		if (parentRequest != null) {
			parentRequest.setNextRequest(LocalDataService.getInstance()
					.getRequestByRid(String.valueOf(pendingId)));
			LocalDataService.getInstance().updateRequest(parentRequest);
		}
		// These callbacks mirror PaymentActivity's poller, but a parsed result opens dialog 2
		// instead of another screen.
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

					if (response.getStatus().equals("CANCELLED")) {

					} else if (response.getStatus().equals("FAILED")) {

					} else if (response.getStatus().equals("RECEIVED")) {
						try {
							// Parsed with the (byte) 112 tag; on failure the exception's code is
							// shown instead of the dialog.
							genericResult = bankingService
									.parseResult((byte) 112,
											response.getData());

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// showDialog must run on the UI thread because this callback
									// runs on the poller's thread.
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
					// Code 1001 reports a failed request and 1002 a cancelled one.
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
				if (!isFinishing())
					finishWithLogMessage();
			}
		};

		(new Thread(poller)).start();

	}

	@Override
	public void onProgress(HttpRequest httpRequest,
			final DownloadProgress progress) {
		// Only PROGRESS events update dialog 0, posted to the UI thread.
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
	protected void onConfirm() {
		Utils.hideKeyboard(this.getWindow().getDecorView());
		sendPaymentRequest();

	}
}
