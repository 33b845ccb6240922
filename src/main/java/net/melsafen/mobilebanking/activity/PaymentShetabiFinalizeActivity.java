/*
 * Confirms a bill payment prepared by the previous step. It shows the source title, bill id, bill
 * type, pay code and amount from the passed extras, and asks for a second PIN when the has_pin2
 * resource is true. On confirm, submitPayment sends confirmPayment with the same uid and the
 * tracking code, links the stored parent request to the new one, and polls for the answer on a
 * background thread. A "RECEIVED" response becomes genericResult and opens result dialog 2, whose
 * OK button returns RESULT_OK. genericResult is kept across recreation through the saved instance
 * state, and pressing Back cancels the parent request.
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
import net.melsafen.mobilebanking.form.PaymentConfirmHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.PaymentResult;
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

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.payment_shetabi_finalize, headerImageRes = R.drawable.title_payment_shetabi_2, imageViewId = R.id.forme_title_icon, confirmButtonId = R.id.payment_verify_button)
public class PaymentShetabiFinalizeActivity extends BaseDialogActivity implements ResponseListener {
	private String requestUid;
	private String billNumber;
	/**
	 * Outcome of the confirmation, set only after a received response; onPrepareDialog needs it to
	 * fill dialog 2.
	 */
	private GenericResult genericResult;
	private Dialog resultDialog;
	private PaymentResult paymentResult;
	private ItemModel request;
	/**
	 * Pending id of the first step's request, passed as a string, and used both to link the
	 * requests and to cancel on Back.
	 */
	private String parentRequestId;
	private String payCode;

	@Override
	protected void setSubmitEnabled(boolean enabled) {
		findViewById(R.id.payment_verify_button).setEnabled(enabled);
	}

	@Override
	public void setupContent(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		request = (ItemModel) bundle.getSerializable("request");
		billNumber = (String) bundle.getSerializable("BILL");
		payCode = (String) bundle.getSerializable("PAY");
		paymentResult = (PaymentResult) bundle.getSerializable("RESULT");
		requestUid = bundle.getString("uid");
		bankingService = MobileBankingService.getInstance();
		parentRequestId = bundle.getString("PARAM_PARENT_REQUEST");

		PaymentConfirmHolder confirmForm = new PaymentConfirmHolder(this);
		confirmForm.setFrom(request.getTitle());
		confirmForm.setBillId(billNumber);
		// The bill type shown is paymentResult.result from the first step, not derived from the
		// bill id here.
		confirmForm.setBillType(paymentResult.result);
		confirmForm.setPayCode(payCode);
		confirmForm.setAmount(paymentResult.amount);
		confirmForm.populateToView();

		EditText pin2 = (EditText) findViewById(R.id.edit_pin2);
		// With a second PIN, submit starts disabled and the pin2 field is watched; without one,
		// the field and its title are removed from the layout.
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

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// RESULT_OK tells PaymentShetaabiActivity2 to finish as well, so the whole flow closes
			// together.
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2:
			resultDialog = new Dialog(this, R.style.Theme_CustomDialog);
			resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			resultDialog.setContentView(R.layout.result_dialog);
			// The result dialog cannot be cancelled, so the OK button is the only way to leave it
			// and send the result back.
			resultDialog.setCancelable(false);
			Button btn = (Button) resultDialog.findViewById(R.id.result_dialog_btn);
			btn.setText(R.string.ok);
			btn.setOnClickListener(closeClickListener);
			return resultDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (genericResult != null)
			outState.putSerializable("genericResult", genericResult);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// genericResult is restored after the base onCreate has run; it is absent when no
		// confirmation was received before the save.
		if (savedInstanceState != null && savedInstanceState.get("genericResult") != null) {
			genericResult = (GenericResult) savedInstanceState.get("genericResult");
		}
	}

	@Override
	protected boolean isAsyncAllowed() {
		// Depends on the service's market mode, unlike the first step, which always returns false.
		return bankingService.isMarketMode();
	}

	@Override
	public void onBackPressed() {
		// Cancels the parent request in local storage before the usual Back handling closes the
		// screen.
		LocalDataService.getInstance().cancelRequest(parentRequestId);
		super.onBackPressed();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 2:
			// With no result there is nothing to show, so the activity closes instead of
			// displaying an empty dialog.
			if (genericResult == null) {
				finish();
				return;
			}

			((TextView) resultDialog.findViewById(R.id.result_dialog_info)).setText(R.string.payment_result_dialog_info);

			((TextView) resultDialog.findViewById(R.id.result_dialog_number)).setText(NumberUtils.toPersianDigits(genericResult.result));
			break;

		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	private void submitPayment() {
		PaymentConfirmHolder confirmForm = new PaymentConfirmHolder(this);
		confirmForm.populateToBean();

		bankingService = MobileBankingService.getInstance();
		bankingService.setListener(this);

		showDialog(0);

		// The amount and tracking code come from the first step's PaymentResult, and requestUid is
		// the uid that step created.
		pendingId = bankingService.confirmPayment(AppPreferences.getAuthenticateResult(), requestUid, billNumber, payCode, AppPreferences.getSerial(),
				paymentResult.amount, request.getTitle(), request.getCode(), request.getDescription(), Utils.formatYearMonth(request.getDate()),
				DeviceInfo.getDeviceId(), paymentResult.trackingCode);

		// link the parent request to the confirmation request
		Request parentRequest = LocalDataService.getInstance().getRequestByRid(parentRequestId);
		if (parentRequest != null) {
			// The link uses the new pending id as a request id. If no parent request is stored,
			// the confirmation is not linked.
			parentRequest.setNextRequest(LocalDataService.getInstance().getRequestByRid(String.valueOf(pendingId)));
			LocalDataService.getInstance().updateRequest(parentRequest);
		}

		poller = new RequestPoller(pendingId) {
			@Override
			public void onResponse(final Response response) {
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (syncDialog != null && syncDialog.isShowing()) {
								dismissDialog(0);
							}
						}
					});

					if (response.getStatus().equals("CANCELLED")) {

					} else if (response.getStatus().equals("FAILED")) {

					} else if (response.getStatus().equals("RECEIVED")) {
						try {
							// genericResult is set on the polling thread before dialog 2 is shown
							// on the UI thread, so onPrepareDialog finds it filled in.
							genericResult = bankingService.parseResult((byte) 112, response.getData());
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
							if (syncDialog != null && syncDialog.isShowing()) {
								dismissDialog(0);
							}
						}
					});

					showError((short) 1001);
				}
			}

			@Override
			public void onCancelled(Request request) {
				if (!isFinishing()) {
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
			}

			@Override
			public void onStopped() {
				if (!isFinishing()) {
					finishWithLogMessage();
				}
			}
		};

		new Thread(poller).start();
	}

	@Override
	public void onProgress(HttpRequest httpRequest, final DownloadProgress progress) {

		if (progress.equals(DownloadProgress.STARTED)) {
		} else if (progress.equals(DownloadProgress.PROGRESS)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only PROGRESS events update progress dialog 0; the other states are ignored.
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
		Utils.hideKeyboard(getWindow().getDecorView());
		submitPayment();
	}

	@Override
	protected boolean isSubmitValid() {
		// Always false for this screen.
		return false;
	}
}
