/*
 * Lets the user block a card: the card passed in the "card" extra is shown, an optional second PIN
 * is entered, and confirming sends a block request through MobileBankingService. The returned
 * pending id is watched by a RequestPoller on its own thread. Its callbacks switch to the UI
 * thread to close dialog 0 and, on a received reply, parse it and show dialog 2 with a success
 * message. Dialog 2's button, or a RESULT_OK for request code 2, finishes the activity, while
 * progress events from the service are forwarded to dialog 0 through onProgress.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import net.melsafen.mobilebanking.form.CardPinHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.block_media_verify, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.un_register_title, confirmButtonId = R.id.verify_button)
public class BlockMediaFinalizeActivity extends BaseDialogActivity implements
		net.melsafen.mobilebanking.service.ResponseListener {

	/**
	 * Text for dialog 2; cleared before each request and set only after a received reply parses
	 * without a ServiceException.
	 */
	private String resultMessage;

	@Override
	protected void setSubmitEnabled(boolean enabled) {
		findViewById(R.id.verify_button).setEnabled(enabled);
	}

	@Override
	protected boolean isSubmitValid() {
		return false;
	}

	@Override
	public void setupContent(Bundle savedInstanceState) {
		bankingService = MobileBankingService.getInstance();

		CardPinHolder cardForm = new CardPinHolder(this);
		// The launching intent must carry extras, with the card to block stored under "card".
		cardForm.setCard(getIntent().getExtras().getString("card"));
		cardForm.populateToView();

		final EditText pin2Edit = (EditText) findViewById(R.id.edit_pin2);
		// When the has_pin2 resource is true the submit button starts disabled and watchTextField
		// on the PIN2 field drives it; otherwise the field and its title are removed from the
		// layout.
		if (getResources().getBoolean(R.bool.has_pin2)) {
			setSubmitEnabled(false);
			watchTextField(pin2Edit);
			pin2Edit.requestFocus();

		} else {
			pin2Edit.setVisibility(View.GONE);
			findViewById(R.id.edit_pin2_title).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 coming back with RESULT_OK closes this screen as well.
		if (requestCode == 2 && resultCode == RESULT_OK)
			finish();
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 2 is not cancelable, so its OK button is the way out: it dismisses the alert and
		// finishes the activity.
		case 2:
			dialog = new Dialog(BlockMediaFinalizeActivity.this, R.style.Theme_CustomDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dlg_alert);
			dialog.setCancelable(false);
			Button alertOkButton = (Button) dialog.findViewById(R.id.btnOk);
			alertOkButton.setText(R.string.ok);
			alertOkButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(2);
					finish();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected boolean isAsyncAllowed() {
		// Async mode is allowed only when the service reports market mode.
		return bankingService.isMarketMode();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case 2:
			// Dialog 2 shows resultMessage. With no message set, the activity finishes instead of
			// showing an empty alert.
			if (resultMessage == null) {
				finish();
				break;
			}
			TextView text = (TextView) dialog.findViewById(R.id.textMsg);
			text.setText(resultMessage);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}

	}

	private void startBlockRequest() {

		final CardPinHolder formHolder = new CardPinHolder(this);
		// A fresh holder reads the card and PIN2 currently entered in the views.
		formHolder.populateToBean();

		// Reset so that onPrepareDialog never shows a message left from an earlier attempt.
		resultMessage = null;
		bankingService = MobileBankingService.getInstance();
		// Registering this activity as listener routes the service's onProgress calls here before
		// the request starts.
		bankingService.setListener(this);
		// Dialog 0 is shown before the request; the onResponse, onFailed and onCancelled callbacks
		// close it again when syncDialog is showing.
		showDialog(0);
		pendingId = bankingService.blockCard(AppPreferences.getAuthenticateResult(),
				AppPreferences.getSerial(), DeviceInfo.getDeviceId(), formHolder.getCard(),
				formHolder.getPin2());

		// The poller runs on a background thread, so its callbacks touch views only through
		// runOnUiThread, and the isFinishing checks drop results that arrive after the activity is
		// closing.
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
					// Only RECEIVED is acted on; a CANCELLED or FAILED status just leaves dialog 0
					// closed.
					if (response.getStatus().equals("CANCELLED")
							|| response.getStatus().equals("FAILED")) {
					} else if (response.getStatus().equals("RECEIVED")) {
						try {
							// Result type 107 is parsed only so that a ServiceException can
							// surface; the parsed value is not kept.
							bankingService.parseResult((byte) 107,
									response.getData());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									resultMessage = getString(R.string.card_blocked);
									showDialog(2);
								}
							});
						} catch (ServiceException ex) {
							showError(ex.getCode());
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
					// Codes 1001 and 1002 tell a failed request apart from a cancelled one.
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
					// When polling stops while the activity is still open, it finishes with a log
					// message.
					finishWithLogMessage();
				}
			}

		};

		new Thread(poller).start();
	}

	@Override
	protected void onConfirm() {
		Utils.hideKeyboard(getWindow().getDecorView());
		startBlockRequest();
	}

	@Override
	public void onProgress(final HttpRequest request, final DownloadProgress dp) {
		// Only PROGRESS events do anything: their percent is pushed into dialog 0 on the UI
		// thread, and every other state is ignored.
		if (dp.equals(DownloadProgress.STARTED)) {
		} else if (dp.equals(DownloadProgress.PROGRESS)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateProgress(0, dp.percent);
				}
			});
		} else if (dp.equals(DownloadProgress.COMPLETED)) {
		} else if (dp.equals(DownloadProgress.CANCELLED)) {
		} else if (dp.equals(DownloadProgress.FAILED)) {
		}
	}
}
