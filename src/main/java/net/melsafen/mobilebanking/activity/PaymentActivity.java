/*
 * Collects a bill id and pay id, sends a bill-info request through MobileBankingService and polls
 * for its answer on a background thread. When a RECEIVED response parses into a PaymentResult, the
 * account, that result, the typed bill and pay ids, the request uid and the pending id are passed
 * to PaymentFinalizeActivity, started with request code 2. A RESULT_OK from that screen closes
 * this one with RESULT_OK as well. The barcode button fills both fields from a scan handled under
 * request code 156. Leaving the bill field shows an icon chosen from the bill id's second-to-last
 * digit.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.BillPayHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.PaymentResult;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.payment, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.payment_title, confirmButtonId = R.id.login_button)
public class PaymentActivity extends BaseDialogActivity implements
		ResponseListener {

	/**
	 * Read from the "ACCOUNT" extra in onCreate; its accountNumber is sent with the request and
	 * the whole object is forwarded to the finalize screen.
	 */
	private AccountAndType account;
	/**
	 * Written on the poller thread when a response is parsed, then read by openFinalize to pass it
	 * on as the "RESULT" extra.
	 */
	private PaymentResult result;
	private EditText billEdit;
	private EditText payEdit;
	private ImageView billIcon;
	/**
	 * Set to the current time in milliseconds on every submit, sent as the request uid and
	 * forwarded as "uid", so two submits in the same millisecond would share an id.
	 */
	private String requestId;

	/**
	 * Hides the soft keyboard before the scan starts.
	 */
	private View.OnClickListener barcodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Utils.hideKeyboard(PaymentActivity.this.getWindow().getDecorView());
			scanBarcode();
		}
	};

	@Override
	protected void setSubmitEnabled(boolean enable) {
		// Enabled state and text colour are always switched together so a disabled button also
		// looks disabled.
		Button button = (Button) findViewById(R.id.login_button);
		if (enable) {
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
	protected boolean isSubmitValid() {
		return true;
	}

	private void startPayment() {
		// A fresh id per submit, so retrying after an error does not reuse the previous uid.
		requestId = String.valueOf(System.currentTimeMillis());

		BillPayHolder billPayForm = new BillPayHolder(this);
		// Copies the field values into the holder so the bill number and pay id below reflect what
		// is on screen now.
		billPayForm.populateToBean();

		// The listener is set again on every submit so that progress reaches this activity's
		// onProgress.
		bankingService = MobileBankingService.getInstance();
		bankingService.setListener(this);

		// Dialog 0 is the progress dialog; every poller callback dismisses it on the UI thread
		// once it is showing.
		showDialog(0);

		// Leading zeros are stripped from the pay id, e.g. "000456" becomes "456", and the amount
		// is sent as 0l.
		pendingId = bankingService.submitBillPay(
				AppPreferences.getAuthenticateResult(), requestId,
				billPayForm.getBillNumber(),
				billPayForm.getPayId().replaceFirst("^0+", ""),
				AppPreferences.getSerial(), 0l, account.accountNumber,
				DeviceInfo.getDeviceId());

		// The poller runs on its own thread, so every UI change in these callbacks is posted
		// through runOnUiThread.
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

					// Only a RECEIVED status leads to parsing and the next screen; CANCELLED and
					// FAILED take no action here.
					if (response.getStatus().equals("CANCELLED")) {

					} else if (response.getStatus().equals("FAILED")) {

					} else if (response.getStatus().equals("RECEIVED")) {
						try {
							// The data is parsed with the (byte) 111 tag and cast to
							// PaymentResult; a ServiceException carries the code shown by
							// showError.
							result = (PaymentResult) bankingService
									.parseResult(
											(byte) 111,
											response.getData());
							openFinalize();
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
					// A failed request is reported with code 1001; a cancelled one uses 1002
					// below.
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
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; if the intent has no extras, getExtras() returns null and
		// this line throws.
		account = (AccountAndType) getIntent().getExtras().getSerializable(
				"ACCOUNT");
		super.onCreate(savedInstanceState);
	}

	private void openFinalize() {
		// The progress dialog is dismissed even if the activity is finishing; the next screen is
		// only opened when it is not.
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
					BillPayHolder billPayHolder = new BillPayHolder(
							PaymentActivity.this);
					billPayHolder.populateToBean();

					Intent intent = new Intent(getBaseContext(),
							PaymentFinalizeActivity.class);
					intent.putExtra("ACCOUNT", account);
					intent.putExtra("RESULT", result);
					// The bill and pay values are taken raw from the fields, so the pay id keeps
					// any leading zeros here, unlike the value sent in startPayment.
					intent.putExtra("BILL", billEdit.getText().toString());
					intent.putExtra("PAY", payEdit.getText().toString());

					intent.putExtra("uid", requestId);
					intent.putExtra("PARAM_PARENT_REQUEST",
							String.valueOf(pendingId));
					// Request code 2 is the one onActivityResult checks to close this screen after
					// a successful payment.
					startActivityForResult(intent, 2);
				}
			});
		}
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	@Override
	public void onProgress(HttpRequest httpRequest,
			final DownloadProgress progress) {
		// Only PROGRESS events are acted on, updating dialog 0 with the percentage on the UI
		// thread.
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
		// Success on the finalize screen propagates RESULT_OK and closes this screen too.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == 156) {
			if (resultCode == RESULT_OK) {
				try {
					// scanned code: 13-digit bill id followed by the pay id
					String scanResult = data.getStringExtra("SCAN_RESULT");
					BillPayHolder billPayHolder = new BillPayHolder(this);
					// The first 13 characters become the bill id and the rest, stripped of leading
					// zeros, the pay id, e.g. "1234567890123000456" gives "1234567890123" and
					// "456"; a shorter string, or null data, throws and ends in the invalid_qr
					// toast.
					billPayHolder.setBillNumber(scanResult.substring(0, 13));
					billPayHolder.setPayId(scanResult.substring(13).replaceFirst("^0+",
							""));
					billPayHolder.populateToView();

					// A scan does not move focus off the bill field, so the icon is refreshed here
					// explicitly.
					updateBillIcon();
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(this, getString(R.string.invalid_qr),
							Toast.LENGTH_LONG).show();

				}
			}
		}

	}

	/**
	 * Bill ids shorter than 6 characters leave the icon as it is; the text watcher has already
	 * hidden it on any edit.
	 */
	private void updateBillIcon() {
		String billNumber = billEdit.getText().toString();

		if (billNumber.length() >= 6) {
			billIcon.setVisibility(View.VISIBLE);
			// the second-to-last digit of the bill id tells the bill type
			String billCode = billNumber.substring(billNumber.length() - 2,
					billNumber.length() - 1);
			// Digits 7 and 0 have no icon, so it stays hidden.
			if ("7".equals(billCode) || "0".equals(billCode)) {
				billIcon.setVisibility(View.INVISIBLE);
			} else {
				billIcon.setImageResource(getBillIconRes(billCode));
			}
		}
	}

	@Override
	protected void onConfirm() {
		Utils.hideKeyboard(this.getWindow().getDecorView());
		startPayment();

	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		findViewById(R.id.btnBarcode).setOnClickListener(barcodeListener);

		billEdit = (EditText) findViewById(R.id.bill_enter);
		billEdit.setOnFocusChangeListener(new NoOpFocusListener());
		billIcon = (ImageView) findViewById(R.id.imgBillIcon);

		billEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides the icon until focus leaves the field and updateBillIcon runs
				// again.
				billIcon.setVisibility(View.INVISIBLE);
			}
		});

		// A View holds a single focus listener, so this replaces the NoOpFocusListener set a few
		// lines above.
		billEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					updateBillIcon();
				}
			}
		});

		payEdit = (EditText) findViewById(R.id.pay_enter);
		payEdit.setOnFocusChangeListener(new NoOpFocusListener());

		watchTextField(billEdit);
		watchTextField(payEdit);

		bankingService = MobileBankingService.getInstance();
	}

	/**
	 * Maps the digits 1 to 6, 8 and 9 to their drawables; any other string gives 0.
	 */
	private int getBillIconRes(String s) {
		return "1".equals(s) ? R.drawable.icon_bill_ab : "2".equals(s) ? R.drawable.icon_bill_bargh
				: "3".equals(s) ? R.drawable.icon_bill_gas : "4".equals(s) ? R.drawable.icon_bill_sabet
						: "5".equals(s) ? R.drawable.icon_bill_mobile
								: "6".equals(s) ? R.drawable.icon_bill_shahrdari
										: "8".equals(s) ? R.drawable.icon_bill_tax
												: "9".equals(s) ? R.drawable.icon_bill_police
														: 0;
	}
}
