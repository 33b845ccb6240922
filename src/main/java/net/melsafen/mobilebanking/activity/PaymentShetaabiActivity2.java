/*
 * Runs the first step of a bill payment: the user types or scans a bill number and pay id, and the
 * screen shows an icon chosen from a digit of the bill id. On confirm, startPayment sends
 * requestPayment through MobileBankingService and starts a RequestPoller on a new thread for the
 * pending id. A "RECEIVED" response is parsed into paymentResult, and openFinalizeActivity passes
 * it to PaymentShetabiFinalizeActivity with the inputs, requestUid and pendingId. When that screen
 * returns RESULT_OK, this activity returns RESULT_OK and finishes too.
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
import android.widget.TextView;
import android.widget.Toast;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.BillPayHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.PaymentResult;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.ItemModel;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.payment_shetabi_activity2, headerImageRes = R.drawable.title_payment_shetabi_1, imageViewId = R.id.forme_title_icon, confirmButtonId = R.id.login_button)
public class PaymentShetaabiActivity2 extends BaseDialogActivity implements
		ResponseListener {
	/**
	 * Set from the current time when a payment starts, and passed to the finalize screen as "uid"
	 * so that its confirm request reuses the same value.
	 */
	private String requestUid;
	private PaymentResult paymentResult;
	private ImageView billIcon;
	/**
	 * Source item taken from the "request" extra, whose title, code, description and date go into
	 * the payment request.
	 */
	private ItemModel request;
	private EditText payEditText;
	private EditText billEditText;

	@Override
	protected void setSubmitEnabled(boolean enabled) {
		// Enabling also switches the button's text colour, so both states need their own colour
		// resource.
		Button loginButton = (Button) findViewById(R.id.login_button);
		if (enabled) {
			loginButton.setEnabled(true);
			loginButton.setTextColor(getResources().getColor(R.color.btn_text_color_enable));
		} else {
			loginButton.setEnabled(false);
			loginButton.setTextColor(getResources().getColor(R.color.btn_text_color_disable));
		}
	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	@Override
	protected boolean isSubmitValid() {
		return true;
	}

	private void startPayment() {
		// Each submit gets a fresh uid, so a second confirm after a failure is sent as a new
		// request.
		requestUid = String.valueOf(System.currentTimeMillis());
		BillPayHolder billPayForm = new BillPayHolder(this);
		billPayForm.populateToBean();

		bankingService = MobileBankingService.getInstance();
		bankingService.setListener(this);
		showDialog(0);

		// Leading zeros are stripped from the pay id before sending, e.g. "00450" becomes "450"; a
		// pay id made only of zeros becomes the empty string.
		pendingId = bankingService.requestPayment(AppPreferences.getAuthenticateResult(), requestUid, billPayForm.getBillNumber(), billPayForm.getPayId()
				.replaceFirst("^0+", ""), AppPreferences.getSerial(), 0L, request.getTitle(), request.getCode(), request.getDescription(),
				Utils.formatYearMonth(request.getDate()), DeviceInfo.getDeviceId());

		// The poller's callbacks run on the polling thread, so each one moves the dismissal of
		// progress dialog 0 onto the UI thread and first checks that the activity is not
		// finishing.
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

					// Only a "RECEIVED" status is parsed; the other two statuses produce no
					// further action here.
					if (response.getStatus().equals("CANCELLED")) {

					} else if (response.getStatus().equals("FAILED")) {

					} else if (response.getStatus().equals("RECEIVED")) {
						try {
							// On success paymentResult is set before openFinalizeActivity reads it
							// into the intent; a ServiceException instead shows the error for its
							// code.
							paymentResult = (PaymentResult) bankingService.parseResult((byte) 111, response.getData());
							openFinalizeActivity();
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
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		// The request extra is read before super.onCreate, so it is already set when the base
		// class's setup runs.
		request = (ItemModel) bundle.getSerializable("request");
		super.onCreate(savedInstanceState);
	}

	private void openFinalizeActivity() {
		// The dialog is dismissed again here because this method is also reached directly from the
		// polling thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (syncDialog != null && syncDialog.isShowing())
					dismissDialog(0);
			}
		});

		if (!isFinishing()) {
			// The intent is built on the UI thread because it reads the current text of both edit
			// fields.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BillPayHolder billPayForm = new BillPayHolder(PaymentShetaabiActivity2.this);
					billPayForm.populateToBean();

					Intent intent = new Intent(getBaseContext(), PaymentShetabiFinalizeActivity.class);
					intent.putExtra("request", request);
					intent.putExtra("RESULT", paymentResult);
					intent.putExtra("BILL", billEditText.getText().toString());
					intent.putExtra("PAY", payEditText.getText().toString());
					intent.putExtra("uid", requestUid);
					intent.putExtra("PARAM_PARENT_REQUEST", String.valueOf(pendingId));
					// Request code 2 is matched in onActivityResult to pass on the finalize
					// screen's result.
					startActivityForResult(intent, 2);
				}
			});
		}
	}

	@Override
	public void onProgress(HttpRequest httpRequest, final DownloadProgress progress) {

		// Only PROGRESS events act, pushing the percentage into progress dialog 0 on the UI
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

	private void updateBillIcon() {

		String bill = billEditText.getText().toString();

		// Bill ids shorter than 6 characters leave the icon unchanged; typing has already hidden
		// it through afterTextChanged.
		if (bill.length() < 6)
			return;

		billIcon.setVisibility(View.VISIBLE);

		// the second-to-last digit of the bill id tells the bill type
		String tag = bill.substring(bill.length() - 2, bill.length() - 1);
		// For tag "7" or "0" the icon stays hidden. For example, bill "9876543" has tag "4", so
		// the sabet icon is shown.
		if ("7".equals(tag) || "0".equals(tag)) {
			billIcon.setVisibility(View.INVISIBLE);
			return;
		}

		billIcon.setImageResource(getBillIconResource(tag));
	}

	private int getBillIconResource(String tag) {
		// Maps a one-digit tag to a drawable. Any tag not listed returns 0, so callers must filter
		// unmapped tags first, as updateBillIcon does for "7" and "0".
		int billIconResource = 0;

		if ("1".equals(tag)) {
			billIconResource = R.drawable.icon_bill_ab;
		} else if ("2".equals(tag)) {
			billIconResource = R.drawable.icon_bill_bargh;
		} else if ("3".equals(tag)) {
			billIconResource = R.drawable.icon_bill_gas;
		} else if ("4".equals(tag)) {
			billIconResource = R.drawable.icon_bill_sabet;
		} else if ("5".equals(tag)) {
			billIconResource = R.drawable.icon_bill_mobile;
		} else if ("6".equals(tag)) {
			billIconResource = R.drawable.icon_bill_shahrdari;
		} else if ("8".equals(tag)) {
			billIconResource = R.drawable.icon_bill_tax;
		} else if ("9".equals(tag)) {
			billIconResource = R.drawable.icon_bill_police;
		}
		return billIconResource;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the finalize screen. RESULT_OK is passed on to this activity's caller,
		// and any other result leaves this form open so it can be edited.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else if (requestCode == 156) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The scanned text holds the bill number in its first 13 characters and the
					// pay id in the rest. For example, 13 bill digits followed by "000012345"
					// gives pay id "12345".
					String contents = data.getStringExtra("SCAN_RESULT");

					BillPayHolder billPayForm = new BillPayHolder(this);
					billPayForm.setBillNumber(contents.substring(0, 13));
					billPayForm.setPayId(contents.substring(13).replaceFirst("^0+", ""));

					TextView from = (TextView) findViewById(R.id.from_card);
					from.setText(request.getTitle());

					billPayForm.populateToView();
					updateBillIcon();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onConfirm() {
		Utils.hideKeyboard(getWindow().getDecorView());
		startPayment();
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		findViewById(R.id.btnBarcode).setOnClickListener(barcodeClickListener);

		billEditText = (EditText) findViewById(R.id.bill_enter);
		billEditText.setOnFocusChangeListener(new NoOpFocusListener());
		billIcon = (ImageView) findViewById(R.id.imgBillIcon);
		billEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides the icon until the field loses focus, so a stale icon never shows
				// for a changed bill id.
				billIcon.setVisibility(View.INVISIBLE);
			}
		});
		// This replaces the focus listener set just above; each time the bill field loses focus,
		// the icon is recomputed.
		billEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
				} else {
					updateBillIcon();
				}
			}
		});

		payEditText = (EditText) findViewById(R.id.pay_enter);
		payEditText.setOnFocusChangeListener(new NoOpFocusListener());

		// Both fields are passed to watchTextField, which the base class uses to track their
		// contents.
		watchTextField(billEditText);
		watchTextField(payEditText);

		// The service is fetched here as well as in startPayment.
		bankingService = MobileBankingService.getInstance();

		TextView from = (TextView) findViewById(R.id.from_card);
		from.setText(request.getTitle());
	}

	private View.OnClickListener barcodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before scanBarcode; the scan result comes back through
			// onActivityResult with request code 156.
			Utils.hideKeyboard(getWindow().getDecorView());
			scanBarcode();
		}
	};
}
