/*
 * Base for screens that run a banking request behind a modal progress dialog and report failures
 * through error dialogs. Dialog id 0 is the progress dialog, 1 the general error dialog and 2 the
 * SIM number error dialog. onCreateDialog builds each of them once and stores it in a field, and
 * onPrepareDialog refreshes it before every show. showError records the error code in
 * AppPreferences before showing dialog 1, whose prepare step reads that code back. Subclasses
 * answer isSubmitValid, isAsyncAllowed and setSubmitEnabled, and watchTextField ties the submit
 * state to required text fields. onResume and onUserInteraction drive the shared ReLoginTimer.
 */
package net.melsafen.mobilebanking.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.annotations.ChoiceActivity;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.activity.ConfigActivity;
import net.melsafen.mobilebanking.activity.LoginActivity;
import net.melsafen.mobilebanking.activity.ReLoginActivity;
import net.melsafen.mobilebanking.activity.RegisterationActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.MutualAccount;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.OptionsDialog;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.ReLoginTimer;
import net.melsafen.log.LogFactory;
import net.melsafen.ui.AppPreferences;

public abstract class BaseDialogActivity extends ChoiceActivity {

	/**
	 * Static, so every subclass shares this one logger and its fixed tag rather than one named
	 * after itself.
	 */
	protected static LogFactory.TaggedLogger log = LogFactory
			.getInstance().createLogger("CommonStandardInsertActivity");

	/**
	 * Cancelled in onDestroy and in onResume when not null, and stopped by the async button of
	 * dialog 0.
	 */
	protected RequestPoller poller;

	/**
	 * Assigned only in onCreateDialog and null until the matching dialog is first created, which
	 * is why listeners and finishWithLogMessage check syncDialog before dismissing.
	 */
	protected Dialog syncDialog;
	protected Dialog errorDialog;
	protected Dialog simErrorDialog;

	/**
	 * Read here only by sendReceiveClickListener, which passes it to cancelRequest.
	 */
	protected long pendingId;

	protected MobileBankingService bankingService;

	/**
	 * With no service this closes the screen. When cancelRequest returns false, the progress
	 * dialog is dismissed here, because it is not cancelable and would otherwise stay up.
	 */
	protected View.OnClickListener sendReceiveClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (bankingService != null) {
				if (!bankingService.cancelRequest(pendingId)) {
					if (syncDialog != null && syncDialog.isShowing())
						syncDialog.dismiss();
				}
			} else {
				BaseDialogActivity.this.finish();
			}
		}
	};

	protected View.OnClickListener errorDismissListener = new View.OnClickListener() {
		public void onClick(View view) {
			errorDialog.dismiss();
		}
	};

	protected View.OnClickListener simErrorDismissListener = new View.OnClickListener() {
		public void onClick(View view) {
			simErrorDialog.dismiss();

			finish();
		}
	};

	/**
	 * Filled by showMutualAccountPicker and read by both the options dialog and its listener, so a
	 * chosen index points at the same entry that was listed.
	 */
	List<MutualAccount> mutualAccounts;

	/**
	 * Each option shows the owner above the account number. Picking one writes the account number
	 * into etMutualAccNo and, when etMutualAccName is not null, the owner into it. An empty list
	 * gives a dialog with no options.
	 */
	public void showMutualAccountPicker(int accountType,
			final EditText etMutualAccNo, final EditText etMutualAccName) {
		mutualAccounts = LocalDataService.getInstance().getMutualAccounts(
				accountType);

		OptionsDialog optionsDialog = new OptionsDialog(
				BaseDialogActivity.this,
				getString(R.string.chooseMutualAccount),
				Gravity.RIGHT) {
			@Override
			public String[] getOptions() {

				String[] opt = new String[mutualAccounts.size()];

				// Index i of the options array matches index i of mutualAccounts, so selecting
				// option 2 reads mutualAccounts.get(2) in the listener.
				for (int i = 0; i < mutualAccounts.size(); i++)
					opt[i] = mutualAccounts.get(i).getOwner() + "\n" + mutualAccounts.get(i).getAccountNo();

				return opt;
			}

		};

		optionsDialog.setOnOptionSelectedListener(new OptionsDialog.OptionSelectedListener() {
			@Override
			public void onOptionSelected(short option) {
				etMutualAccNo
						.setText(mutualAccounts.get(option).getAccountNo());
				if (etMutualAccName != null)
					etMutualAccName.setText(mutualAccounts.get(option)
							.getOwner());
			}
		});
		optionsDialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Android keeps the returned dialog per id, so each case runs once and later shows go only
		// through onPrepareDialog.
		switch (id) {
			case 0:
				syncDialog = new Dialog(this, R.style.Theme_CustomDialog);
				syncDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				syncDialog.setContentView(R.layout.send_recive_dialog);
				// Not cancelable, so the back key leaves it up; only its buttons or code can
				// dismiss it.
				syncDialog.setCancelable(false);

				Button btnSend = (Button) syncDialog.findViewById(R.id.send_recive_dialog_btn);
				btnSend.setOnClickListener(sendReceiveClickListener);

				Button syncBtn = (Button) syncDialog.findViewById(R.id.btnSync);
				Button asyncBtn = (Button) syncDialog.findViewById(R.id.btnAsync);

				syncBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Staying in the foreground only hides both choice buttons; the running
						// request is left alone.
						syncDialog.findViewById(R.id.btnSync).setVisibility(
								View.GONE);
						syncDialog.findViewById(R.id.btnAsync).setVisibility(
								View.GONE);

					}
				});

				// Expects poller to be set whenever the async button can be shown.
				asyncBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						log.info("sent to background...");

						poller.stop();
					}
				});

				dialog = syncDialog;
				break;
			case 1:
				errorDialog = new Dialog(this, R.style.Theme_CustomDialog);
				errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				errorDialog.setContentView(R.layout.error_dialog);
				errorDialog.setCancelable(false);

				Button btn = (Button) errorDialog
						.findViewById(R.id.error_dialog_btn);
				btn.setOnClickListener(errorDismissListener);

				dialog = errorDialog;
				break;
			case 2:
				simErrorDialog = new Dialog(this, R.style.Theme_CustomDialog);
				simErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Reuses the error layout. onPrepareDialog sets the SIM error text, and its button
				// also finishes the screen.
				simErrorDialog.setContentView(R.layout.error_dialog);
				simErrorDialog.setCancelable(false);

				Button btn2 = (Button) simErrorDialog
						.findViewById(R.id.error_dialog_btn);
				btn2.setOnClickListener(simErrorDismissListener);

				dialog = simErrorDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);

				break;
		}
		return dialog;
	}

	/**
	 * May be called off the UI thread, since all work is posted with runOnUiThread. setResult and
	 * finish sit outside the try, so the screen still closes with RESULT_OK even when dismissing
	 * or the toast throws.
	 */
	protected void finishWithLogMessage() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (syncDialog != null && syncDialog.isShowing()) {
						syncDialog.dismiss();
					}

					Toast.makeText(BaseDialogActivity.this,
							getString(R.string.check_from_log_menu),
							Toast.LENGTH_SHORT).show();
				} catch (Throwable th) {
					th.printStackTrace();
				}
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 0:
				ProgressBar progressBar = (ProgressBar) syncDialog
						.findViewById(R.id.send_recive_dialog_progressbar);
				progressBar.setProgress(0);

				if (isAsyncAllowed()) {
					syncDialog.findViewById(R.id.btnSync).setVisibility(
							View.VISIBLE);
					syncDialog.findViewById(R.id.btnAsync).setVisibility(
							View.VISIBLE);
				} else {
					syncDialog.findViewById(R.id.btnSync).setVisibility(
							View.GONE);
					syncDialog.findViewById(R.id.btnAsync).setVisibility(
							View.GONE);
				}
				Button btn = (Button) syncDialog.findViewById(R.id.send_recive_dialog_btn);
				if (isSubmitValid()) {
					btn.setEnabled(true);
				} else {
					btn.setEnabled(false);
				}
				break;
			case 1:
				TextView tv = (TextView) errorDialog.findViewById(R.id.error_dialog_text);

				// Reads the code that showError stored under this class's simple name, so each
				// activity class keeps its own last error.
				short error = AppPreferences.getLastError(getClass().getSimpleName());

				String message = ServiceException.messageForCode(error);

				// Codes without a known message show the generic error string, a space and the
				// code passed through NumberUtils.toPersianDigits.
				if (message == null) {
					tv.setText(getString(R.string.error) + " "
							+ NumberUtils.toPersianDigits(String.valueOf(error)));
				} else {
					tv.setText(message);
				}

				// error 1006 closes the screen together with the dialog
				if (error == 1006) {
					Button btn2 = (Button) errorDialog.findViewById(R.id.error_dialog_btn);
					btn2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							try {
								errorDialog.dismiss();
							} catch (Throwable th) {
								th.printStackTrace();
							}
							finish();
						}
					});
				}
				break;
			case 2:

				TextView tv1 = (TextView) simErrorDialog.findViewById(R.id.error_dialog_text);

				tv1.setText(getString(R.string.sim_number_error));
				break;
		}

	}

	/**
	 * Only id 0 has a progress bar, so other ids do nothing. The call is also ignored once the
	 * activity is finishing or before dialog 0 exists. setProgress touches a view, so callers must
	 * be on the UI thread.
	 */
	protected void updateProgress(int id, int value) {
		if (isFinishing())
			return;
		switch (id) {
			case 0:
				if (syncDialog != null) {
					ProgressBar progressBar = (ProgressBar) syncDialog.findViewById(R.id.send_recive_dialog_progressbar);
					progressBar.setProgress(value);
				}
				break;

		}

	}

	/**
	 * The code is stored before showDialog(1) is posted, because onPrepareDialog case 1 reads it
	 * back from AppPreferences when the dialog appears.
	 */
	protected void showError(short errorCode) {
		AppPreferences.setLastError(getClass().getSimpleName(), errorCode);
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					showDialog(1);
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		});
	}

	protected abstract boolean isSubmitValid();

	protected abstract boolean isAsyncAllowed();

	protected abstract void setSubmitEnabled(boolean enabled);

	/**
	 * Shared by every watched field. After any edit it rechecks all of them and enables submit
	 * only when none is empty. For example, with fields "12" and "" submit is disabled, and typing
	 * into the second enables it.
	 */
	private TextWatcher requiredFieldWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		public void afterTextChanged(Editable s) {
			for (TextView view : watchedTextViews) {
				if (view.getText().length() == 0) {
					setSubmitEnabled(false);
					return;
				}
			}
			setSubmitEnabled(true);
		}
	};

	ArrayList<TextView> watchedTextViews;

	/**
	 * Creates the list on first use. Adding the same field twice checks it twice, which leaves the
	 * outcome unchanged.
	 */
	public void watchTextField(TextView textField) {
		textField.addTextChangedListener(requiredFieldWatcher);
		if (watchedTextViews == null) {
			watchedTextViews = new ArrayList<TextView>();
		}
		watchedTextViews.add(textField);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops polling for a screen that is going away.
		if (poller != null)
			poller.cancel();

		try {
			// dismissDialog throws when dialog 0 was never shown, so the exception is ignored
			// here.
			dismissDialog(0);
		} catch (Throwable t) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the chosen font style is part of the theme for any
		// views created afterwards.
		getTheme().applyStyle(
				AppPreferences.getFontStyle().getStyleRes(),
				true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With legacy mode off, the screen closes at once after cancelling any poller.
		if (!MobileBankingApplication.isLegacyEnabled()) {
			if (poller != null)
				poller.cancel();
			finish();
		} else {
			// When isRecentlyActive returns true the screen closes. Login, re-login, registration
			// and config screens pause the ReLoginTimer, and every other screen keeps it running.
			if (MobileBankingApplication.isRecentlyActive()) {
				log.info("Already set to exit, finishing: "
						+ getClass().getSimpleName());
				finish();
			} else if (this instanceof LoginActivity
					|| this instanceof ReLoginActivity
					|| this instanceof RegisterationActivity
					|| this instanceof ConfigActivity) {
				ReLoginTimer.getInstance().setActive(false);
			} else {
				ReLoginTimer.getInstance().setActive(true);
			}
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch or key event restarts the ReLoginTimer, so it only runs out during idle time.
		ReLoginTimer.getInstance().restart();
	}

	public void scanBarcode() {
		// The scan result comes back through onActivityResult with request code 156.
		startActivityForResult(new Intent(this, CaptureActivity.class), 156);
	}

}
