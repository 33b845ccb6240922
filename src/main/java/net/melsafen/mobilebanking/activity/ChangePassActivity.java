/*
 * Lets the user change a password, with getPasswordMode choosing the primary (1) or second (2)
 * password, and the PARAM_ERROR_CODE extra marking a suggested change (2, with a skip button) or a
 * forced one (1). setupContent adapts the form to those two values. Confirming checks that both
 * new passwords match and sends changePassword, changeSecondPassword or createSecondPassword
 * through MobileBankingService. A RequestPoller thread reports back: a successful primary change
 * re-encrypts the local database with the new password, then dialog 22 confirms, and its button
 * leads to a dashboard; errorCode, newPassword and errorDialog carry state from setup and submit
 * into these callbacks.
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
import android.widget.ImageView;
import android.widget.TextView;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.PasswordChangeHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.BooleanResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.change_pass, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.changepass_title_primary, confirmButtonId = R.id.change_button)
public class ChangePassActivity extends BaseDialogActivity implements
		net.melsafen.mobilebanking.service.ResponseListener {

	private EditText oldPassEdit;
	private EditText newPassEdit;
	private EditText renewPassEdit;
	/**
	 * Kept from the submit so onPasswordChanged can re-encrypt the local database with it after
	 * the server accepts the change.
	 */
	private String newPassword;
	/**
	 * Value of PARAM_ERROR_CODE, or 0 when the extra is absent; 1 means a forced change, 2 a
	 * suggested one, and it selects the service call, the dialog layout and where the dialog's
	 * button leads.
	 */
	private int errorCode;

	/**
	 * Handler for dialog 22's button: mode 1 opens the dashboard through the application object,
	 * mode 2 outside a forced change goes through goToDashboard, and a forced mode-2 case only
	 * closes the dialog.
	 */
	protected View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			errorDialog.dismiss();
			if (getPasswordMode() == 1)
				MobileBankingApplication.mobileBankingApplication.openDashboard();
			else if (getPasswordMode() == 2 && errorCode != 1)
				goToDashboard();
		}
	};

	@Override
	protected void setupContent(Bundle savedInstanceState) {

		if (getIntent().hasExtra("PARAM_ERROR_CODE")) {
			errorCode = getIntent().getExtras().getInt("PARAM_ERROR_CODE");
			// Suggested change: outside mode 1 the current-password field is hidden, and the skip
			// button leaves straight for the dashboard.
			if (errorCode == 2) {

				if (getPasswordMode() != 1) {
					findViewById(R.id.textCurrentPass).setVisibility(View.GONE);
					findViewById(R.id.old_pass_enter).setVisibility(View.GONE);
				}

				findViewById(R.id.skip_button).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textTitle)).setText(R.string.suggestChangePass);
				findViewById(R.id.textTitle).setVisibility(View.VISIBLE);

				findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						goToDashboard();
						finish();
					}
				});

			} else if (errorCode == 1) {
				// Forced change: mode 1 keeps asking for the current password, while otherwise a
				// second password is being created, so the title icon changes and the
				// current-password field is hidden.
				findViewById(R.id.textTitle).setVisibility(View.VISIBLE);

				if (getPasswordMode() == 1) {
					((TextView) findViewById(R.id.textTitle)).setText(R.string.forceChangePass);
				} else {
					((TextView) findViewById(R.id.textTitle)).setText(R.string.forceSecondChangePass);
					((ImageView) findViewById(R.id.forme_title_icon)).setImageResource(R.drawable.createpass_title_second);

					findViewById(R.id.textCurrentPass).setVisibility(View.GONE);
					findViewById(R.id.old_pass_enter).setVisibility(View.GONE);
				}

			}
		}

		oldPassEdit = (EditText) findViewById(R.id.old_pass_enter);
		oldPassEdit.setOnFocusChangeListener(new NoOpFocusListener());

		newPassEdit = (EditText) findViewById(R.id.new_pass_enter);
		newPassEdit.setOnFocusChangeListener(new NoOpFocusListener());

		renewPassEdit = (EditText) findViewById(R.id.renew_pass_enter);
		renewPassEdit.setOnFocusChangeListener(new NoOpFocusListener());

		// The current password is watched only for a forced primary change, while both
		// new-password fields are always watched.
		if (errorCode == 1 && getPasswordMode() == 1) {
			watchTextField(oldPassEdit);
		}
		watchTextField(newPassEdit);
		watchTextField(renewPassEdit);

		bankingService = MobileBankingService.getInstance();

		PasswordChangeHolder formHolder = new PasswordChangeHolder(this);
		// The serial is shown in the form only after passing through Utils.maskString.
		formHolder.setUsername(Utils.maskString(AppPreferences.getSerial()));
		formHolder.populateToView();

	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}

	@Override
	protected void setSubmitEnabled(boolean enabled) {
		// Besides enabling or disabling, the text color switches between the enable and disable
		// colors so the state is visible.
		Button btn = (Button) findViewById(R.id.change_button);
		if (enabled) {
			btn.setEnabled(true);
			btn.setTextColor(getResources().getColor(R.color.btn_text_color_enable));
		} else {
			btn.setEnabled(false);
			btn.setTextColor(getResources().getColor(R.color.btn_text_color_disable));
		}
	}

	@Override
	protected boolean isSubmitValid() {
		return false;
	}

	private void submitNewPassword() {
		final PasswordChangeHolder formHolder = new PasswordChangeHolder(this);
		formHolder.populateToBean();

		// Mismatched new passwords stop here with error 1003 and no request is sent.
		if (formHolder.getNewPassword1().equals(formHolder.getNewPassword2())) {
			newPassword = formHolder.getNewPassword1();
			bankingService = MobileBankingService.getInstance();
			bankingService.setListener(this);
			showDialog(0);
			// The call is chosen by mode and errorCode: for example, mode 1 with any errorCode
			// sends changePassword with old and new password, mode 2 with errorCode 1 sends
			// createSecondPassword without an old password, and mode 2 otherwise sends
			// changeSecondPassword.
			if (getPasswordMode() == 2 && errorCode != 1)
				pendingId = bankingService.changeSecondPassword(AppPreferences.getAuthenticateResult(),
						AppPreferences.getSerial(), formHolder.getOldPassword(),
						formHolder.getNewPassword1(), DeviceInfo.getDeviceId());
			else if (getPasswordMode() == 1)
				pendingId = bankingService.changePassword(AppPreferences.getAuthenticateResult(),
						AppPreferences.getSerial(), formHolder.getOldPassword(),
						formHolder.getNewPassword1(), DeviceInfo.getDeviceId());
			else if (getPasswordMode() == 2 && errorCode == 1) {
				pendingId = bankingService.createSecondPassword(AppPreferences.getAuthenticateResult(),
						AppPreferences.getSerial(), DeviceInfo.getDeviceId(),
						formHolder.getNewPassword1());
			}

			// Callbacks run on the background thread started below; UI work goes through
			// runOnUiThread, and results are ignored once the activity is finishing.
			poller = new RequestPoller(pendingId) {

				@Override
				public void onResponse(final Response response) {
					if (!isFinishing()) {

						if (response.getStatus().equals("CANCELLED")
								|| response.getStatus().equals("FAILED")) {
						} else if (response.getStatus().equals("RECEIVED")) {
							try {
								// Type 99 parses into a BooleanResult, and a false success flag is
								// reported as error 1004.
								BooleanResult result = (BooleanResult) bankingService.parseResult(
										(byte) 99, response.getData());

								if (!result.success) {
									showError((short) 1004);

								} else {
									// For a primary password the local database is re-encrypted
									// with the new password before the confirmation dialog is
									// requested.
									if (getPasswordMode() == 1)
										onPasswordChanged();

									// After a forced second-password creation, the activity
									// relaunches itself with PARAM_ERROR_CODE 1 in place of
									// showing dialog 22.
									if ((errorCode == 1)
											&& (getPasswordMode() == 2)) {
										final Intent intent = new Intent(getBaseContext(),
												ChangePassActivity.class);
										intent.putExtra("PARAM_ERROR_CODE", 1);
										startActivity(intent);
										finish();
										return;
									}
									
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showDialog(22);

										}
									});

								}
							} catch (ServiceException ex) {
								showError(ex.getCode());

								// On a service error, the stored request for pendingId gets the
								// exception detail as uid and is then deleted.
								Request request = LocalDataService.getInstance().getRequestByRid(
										String.valueOf(pendingId));
								request.setUid(ex.getDetail());
								LocalDataService.getInstance().updateRequest(request);
							}
						}
						// Dialog 0, shown before the request, is closed once the reply has been
						// handled.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (syncDialog != null && syncDialog.isShowing()) {
									dismissDialog(0);
								}
							}
						});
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
						// 1001 reports a failed request, 1002 a cancelled one.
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
					finishWithLogMessage();
				}
			};

			new Thread(poller).start();
		} else {
			// new passwords do not match
			showError((short) 1003);
		}
	}

	private void onPasswordChanged() {
		// Called on the poller thread when a mode-1 change succeeds, so the local database is
		// re-encrypted using the stored newPassword.
		log.info("Password changed. Updating database...");
		LocalDataService.getInstance().reEncryptDatabase(newPassword);
	}

	@Override
	public void onProgress(final HttpRequest request, final DownloadProgress dp) {
		// Only PROGRESS events are used, feeding their percent into dialog 0 on the UI thread.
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

	@Override
	protected void onConfirm() {
		Utils.hideKeyboard(getWindow().getDecorView());
		submitNewPassword();
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case 22:
			// Fills the message view of whichever layout onCreateDialog chose: textMsg in
			// dlg_alert, error_dialog_text in error_dialog.
			if (getPasswordMode() == 2 && errorCode != 1) {
				TextView text = (TextView) dialog.findViewById(R.id.textMsg);
				text.setText(getString(R.string.password_changed));
			} else if (getPasswordMode() == 1) {
				TextView text = (TextView) dialog.findViewById(R.id.error_dialog_text);
				text.setText(getString(R.string.password_change_successfull));
			}
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	private void goToDashboard() {
		Intent intent = null;
		// The dashboard depends on the service state: 114 opens DashboardActivity and 115 opens
		// DashboardSmsActivity, started in a new task with activities above it cleared before this
		// screen finishes.
		if (MobileBankingService.getState() == 114) {
			intent = new Intent(getBaseContext(), DashboardActivity.class);
		} else if (MobileBankingService.getState() == 115) {
			intent = new Intent(getBaseContext(), DashboardSmsActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 22:
			// The dialog is kept in errorDialog so that confirmClickListener can dismiss it.
			errorDialog = new Dialog(ChangePassActivity.this, R.style.Theme_CustomDialog);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Button alertOkButton = null;

			// Mode 2 outside a forced change uses dlg_alert, while a forced mode-2 case or mode 1
			// uses error_dialog, each layout with its own button id.
			if (getPasswordMode() == 2 && errorCode != 1) {
				errorDialog.setContentView(R.layout.dlg_alert);
				alertOkButton = (Button) errorDialog.findViewById(R.id.btnOk);
			} else if ((getPasswordMode() == 2 && errorCode == 1)
					|| (getPasswordMode() == 1)) {
				errorDialog.setContentView(R.layout.error_dialog);
				alertOkButton = (Button) errorDialog.findViewById(R.id.error_dialog_btn);
			}

			errorDialog.setCancelable(false);
			alertOkButton.setOnClickListener(confirmClickListener);

			dialog = errorDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	// 1 = primary password, 2 = second password
	protected int getPasswordMode() {
		// This class always works on the primary password.
		return 1;
	}

}
