/*
 * Final input step of the card transfer: it reads the shared request in onCreate, shows the source
 * and destination cards, and collects an amount. Confirm sends a card transfer with every
 * collected field, polls for the answer on a background thread and parses a RECEIVED reply into a
 * TransferResult. showResultAndNext then starts step four with the request, the pending id and the
 * server reference. A RESULT_OK from step four is passed back along the chain.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.AccountAmountForm;
import net.melsafen.mobilebanking.form.AmountForm;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.TransferResult;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.AmountFormatWatcher;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.ItemModel;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.transfer_shetaabi_activity_3, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_transfer_shetaabi_1, confirmButtonId = R.id.transfer_button)
public class TransferShetaabiActivity3 extends BaseDialogActivity implements ResponseListener {

	LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger(
			"TransferShetaabiActivity3");
	private TextView fromCardText;
	protected EditText amountInput;
	private TextView toCardText;
	ItemModel request;
	/**
	 * Written by the poller's onResponse and read by showResultAndNext inside runOnUiThread.
	 */
	private TransferResult transferResult;
	protected boolean inProgress = false;

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		fromCardText = (TextView) findViewById(R.id.from_card);
		fromCardText.setText(request.getTitle());

		toCardText = (TextView) findViewById(R.id.to_card);
		toCardText.setText(request.getSubtitle());

		amountInput = (EditText) findViewById(R.id.amount_enter);
		amountInput.setOnFocusChangeListener(new NoOpFocusListener());
		watchTextField(amountInput);
		// The amount field gets both the shared text watching and an AmountFormatWatcher.
		amountInput.addTextChangedListener(new AmountFormatWatcher(amountInput));

		bankingService = MobileBankingService.getInstance();
	}

	@Override
	protected void setSubmitEnabled(boolean enabled) {
		final Button button = (Button) findViewById(R.id.transfer_button);

		if (enabled) {
			button.setEnabled(true);
			button.setTextColor(getResources().getColor(
					R.color.btn_text_color_enable));
		} else {
			button.setEnabled(false);
			button.setTextColor(getResources().getColor(
					R.color.btn_text_color_disable));
		}

	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}

	@Override
	public void onProgress(HttpRequest request, final DownloadProgress progress) {
		// Only PROGRESS does anything, updating dialog 0 with its percent; every other state is
		// ignored.
		if (progress.equals(DownloadProgress.STARTED)) {

		} else if (progress.equals(DownloadProgress.PROGRESS)) {
			runOnUiThread(new Runnable() {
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
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 102 is the request code used to start step four.
		if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected boolean isSubmitValid() {
		return true;
	}

	@Override
	protected void onConfirm() {
		AmountForm form = new AmountForm(this);
		form.populateToBean();
		if (form.getErrors() != null && form.getErrors().size() > 0)
			showToasts(form.getErrors());
		else {
			// The amount is stored in the shared request only after the form reports no errors.
			request.setAmount(form.getAmount());

			bankingService = MobileBankingService.getInstance();
			bankingService.setListener(this);

			showDialog(0);

			// The arguments come from the request's slots: title is the source card, code the
			// password, description the cvv2, and date the expiry formatted as year and month.
			// subtitle is the destination card.
			pendingId = bankingService.requestCardTransfer(
					AppPreferences.getAuthenticateResult(),
					AppPreferences.getSerial(), request.getTitle(),
					request.getCode(), request.getDescription(),
					Utils.formatYearMonth(request.getDate()),
					request.getSubtitle(), DeviceInfo.getDeviceId());

			poller = new RequestPoller(pendingId) {

				@Override
				public void onResponse(Response response) {
					// Skips all handling once the activity is finishing, so a late reply can't
					// open step four.
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (syncDialog != null && syncDialog.isShowing())
									dismissDialog(0);
							}
						});

						// CANCELLED and FAILED only dismiss the dialog; only RECEIVED is parsed.
						if (response.getStatus().equals("CANCELLED")
								|| response.getStatus().equals(
										"FAILED")) {

						} else if (response.getStatus().equals(
								"RECEIVED")) {
							try {
								// Type code 121 makes parseResult return one TransferResult.
								transferResult = (TransferResult) bankingService
										.parseResult((byte) 121,
												response.getData());

								showResultAndNext();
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
						// Failure reports code 1001 and cancellation reports 1002.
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

			// The poller runs on its own thread, and each UI change is posted through
			// runOnUiThread.
			new Thread(poller).start();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the request must be available before setupContent runs in super.onCreate
		Bundle bundle = getIntent().getExtras();
		request = (ItemModel) bundle.getSerializable("request");

		super.onCreate(savedInstanceState);
	}

	/**
	 * The dismissal is posted first. The step-four intent is then built on the UI thread, and only
	 * if the activity is not finishing.
	 */
	private void showResultAndNext() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (syncDialog != null && syncDialog.isShowing())
					dismissDialog(0);
			}
		});

		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					new AccountAmountForm(TransferShetaabiActivity3.this).populateToBean();
					Intent intent = new Intent(getBaseContext(),
							TransferShetaabiActivity4.class);
					intent.putExtra("request", request);

					// join all result values into one comma separated reference
					StringBuffer owners = new StringBuffer();
					GenericResult[] genericResults = transferResult.getOwners();
					// For results "A", "B", "C" this gives "A, B, C". A single result gets no
					// separator, and an empty array gives "". getOwners must not return null.
					for (int i = 0; i < genericResults.length; i++) {
						owners.append(genericResults[i].result);
						if (i+1 < genericResults.length)
							owners.append(", ");
					}
					
					request.setReference(owners.toString());

					// pendingId goes as a string under PARAM_PARENT_REQUEST, next to the server's
					// transfer reference.
					intent.putExtra("PARAM_PARENT_REQUEST",
							String.valueOf(pendingId));
					intent.putExtra("PARAM_REFERENCE", transferResult.getReference());
					startActivityForResult(intent, 102);
				}
			});
		}
	}
}
