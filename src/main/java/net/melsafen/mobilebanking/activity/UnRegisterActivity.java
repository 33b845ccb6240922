/*
 * Unregisters this device. The form shows the stored serial and takes a password. On confirm,
 * MobileBankingService starts an unregister request with the password and device id, name, phone
 * number and SIM serial, and a RequestPoller thread watches its pending id. A received response is
 * parsed into unregisterResult. On success the stored serial and local database are removed, a
 * code-1005 message goes through showError and a broadcast is sent. Closing error dialog 1 opens
 * the dashboard only when a result exists, and unregisterResult survives recreation via the
 * instance-state bundle.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.dao.DataAccessHelper;
import net.melsafen.mobilebanking.form.LoginHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.UnregisterResult;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.un_register, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.un_register_title, confirmButtonId = R.id.login_button)
public class UnRegisterActivity extends BaseDialogActivity implements
		ResponseListener {

	/**
	 * Broadcast action prefixed with the application's package name, sent after a successful
	 * unregister.
	 */
	public static final String unregisteredDeviceAction = MobileBankingApplication.mobileBankingApplication
			.getPackageName() + ".UnRegisterActivity.ACTION_UNREGISTERED_DEVICE";

	private EditText passwordInput;
	private TextView serialInput;

	/**
	 * Set on the poller thread only when parsing succeeds, so it stays null after any error;
	 * dismissListener uses that to choose between the dashboard and staying here.
	 */
	public UnregisterResult unregisterResult;

	protected OnClickListener dismissListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissDialog(1);
			if (unregisterResult != null) {
				MobileBankingApplication.mobileBankingApplication
						.openDashboard();
			}
		}
	};

	@Override
	protected void setSubmitEnabled(boolean submitEnabled) {
		Button btn = (Button) findViewById(R.id.login_button);

		// Besides enabling, the button's text colour is switched so the disabled state is visible.
		if (submitEnabled) {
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

	@Override
	protected void onConfirm() {
		Utils.hideKeyboard(getWindow().getDecorView());
		unregister();
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {

		serialInput = (TextView) findViewById(R.id.serial_enter);
		serialInput.setOnFocusChangeListener(new NoOpFocusListener());

		SQLiteDatabase db = new DataAccessHelper(this)
				.getWritableDatabase();
		db.close();

		passwordInput = (EditText) findViewById(R.id.pass_enter);
		passwordInput.setOnFocusChangeListener(new NoOpFocusListener());
		
		// Both fields are registered with watchTextField.
		watchTextField(serialInput);
		watchTextField(passwordInput);

		bankingService = MobileBankingService.getInstance();

		LoginHolder loginHolder = new LoginHolder(this);
		// Prefills the serial from AppPreferences, converted to Latin digits.
		loginHolder.setUsername(Utils.toLatinDigits(AppPreferences.getSerial()));
		loginHolder.populateToView();
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores a result saved by onSaveInstanceState so dismissing dialog 1 after recreation
		// still opens the dashboard.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("unregisterResult"))
			unregisterResult = (UnregisterResult) savedInstanceState
					.get("unregisterResult");

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// Not cancelable, so leaving it always goes through dismissListener.
			errorDialog = new Dialog(this, R.style.Theme_CustomDialog);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errorDialog.setContentView(R.layout.error_dialog);
			errorDialog.setCancelable(false);
			Button btnErrorFinish = (Button) errorDialog
					.findViewById(R.id.error_dialog_btn);
			btnErrorFinish.setOnClickListener(dismissListener);
			return errorDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	private void unregister() {

		LoginHolder loginHolder = new LoginHolder(this);
		// Only the password is read from the form; the serial sent comes from AppPreferences.
		loginHolder.populateToBean();

		bankingService = MobileBankingService.getInstance();
		bankingService.setListener(this);

		showDialog(0);

		// pendingId is the id the poller below watches.
		pendingId = bankingService.startUnregister(
				AppPreferences.getAuthenticateResult(), AppPreferences.getSerial(),
				loginHolder.getPassword(), DeviceInfo.getDeviceId(),
				DeviceInfo.getDeviceName(),
				DeviceInfo.getPhoneNumber(), DeviceInfo.getSimSerial(),
				DeviceInfo.getEmptyString());

		poller = new RequestPoller(pendingId) {

			@Override
			public void onResponse(Response response) {
				if (isFinishing())
					return;
				// The progress dialog is closed first, on the UI thread and only if showing,
				// because dismissDialog throws for a dialog never shown.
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
						// Parsed as result type 117. A ServiceException leaves unregisterResult
						// null and shows its code instead of running the success steps.
						unregisterResult = (UnregisterResult) bankingService
								.parseResult((byte) 117,
										response.getData());
						onUnregisterSuccess();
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
				// Fixed codes separate a failed request (1001) from a cancelled one (1002).
				showError((short) 1002);
			}

			@Override
			public void onStopped() {

			}
		};
		new Thread(poller).start();
	}

	private void onUnregisterSuccess() {

		// Serial and database are cleared before the message and broadcast, so receivers of the
		// broadcast see a device already wiped locally.
		AppPreferences.clearSerial();
		DataAccessHelper.deleteDatabaseCompletely(this);

		showError((short) 1005);

		sendBroadcast(new Intent(unregisteredDeviceAction));
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		if (unregisterResult != null)
			bundle.putSerializable("unregisterResult", unregisterResult);
		super.onSaveInstanceState(bundle);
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
}
