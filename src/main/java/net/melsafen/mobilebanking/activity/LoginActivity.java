/*
 * Signs the user in to the mobile banking service with the stored serial and the typed password.
 * setupContent picks the transport: a state of 115 or 114 is set on MobileBankingService, either
 * by the SMS and GPRS buttons or fixed at 115 when the has_GPRS flag is off. The switcher then
 * slides to the password page. onConfirm calls doLogin, which shows progress dialog 0 and starts
 * authentication. It then runs a RequestPoller on its own thread; the poller's callbacks close the
 * dialog and either show an error or route to the next screen. The next screen is a
 * password-change screen or a dashboard chosen by that state.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.activity.extended.BranchBankActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.LoginHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(imageViewId=R.id.forme_title_icon, headerImageRes=R.drawable.connection_title, confirmButtonId=R.id.login_button, windowFeature=R.layout.forme_title, layoutId=R.layout.login)
public class LoginActivity extends BaseDialogActivity implements ResponseListener {
	static LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger(
			"LoginActivity");

	private TextView serialEnter;
	private EditText passEnter;
	private ViewSwitcher loginSwitcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The routing button is optional in the layout, so a null lookup skips the branch handling
        // entirely.
        View routeBankButton = findViewById(R.id.routing_button);
        if (routeBankButton != null)
        {
            if (!getResources().getBoolean(R.bool.has_branches))
            {
                routeBankButton.setVisibility(View.GONE);
            }
            else
            {
                routeBankButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        startActivity(new Intent(getBaseContext(), BranchBankActivity.class));
                    }
                });
            }
        }

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onConfirm() {
		Utils.hideKeyboard(getWindow().getDecorView());
		doLogin();
	}

	@Override
	protected boolean isAsyncAllowed () {
		return false;
	}
	
	@Override
	protected boolean isSubmitValid() {
		return true;
	}

	/**
	 * Besides enabling or disabling the login button, it swaps the text color so a disabled button
	 * also looks disabled.
	 */
	@Override
	protected void setSubmitEnabled(boolean isValid) {
		Button btn = (Button) findViewById(R.id.login_button);
		if (isValid) {
			btn.setEnabled(true);
			btn.setTextColor(getResources().getColor(R.color.btn_text_color_enable));
		} else {
			btn.setEnabled(false);
			btn.setTextColor(getResources().getColor(R.color.btn_text_color_disable));
		}
	}

	/**
	 * The holder is filled from the form before getPassword is read, both for the request and
	 * later when the result is saved. This activity is registered as the service listener so
	 * download progress reaches onProgress. The authenticate call returns the id that the poller
	 * waits on.
	 */
	private void doLogin() {
		final LoginHolder holder = new LoginHolder(this);
		holder.populateToBean();

		bankingService = MobileBankingService.getInstance();
		bankingService.setListener(this);
		showDialog(0);
		pendingId = bankingService.authenticate("", AppPreferences.getSerial(), holder.getPassword(), DeviceInfo.getDeviceId());
		// The poller's callbacks run on the poller thread, so every view change inside them is
		// posted with runOnUiThread. Each callback first checks isFinishing so a closed screen is
		// left alone.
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

					// CANCELLED and FAILED statuses only close the dialog and show nothing; only
					// RECEIVED carries data to parse.
					if (response.getStatus().equals("CANCELLED")) {
						// do nothing
					} else if (response.getStatus().equals("FAILED")) {
						// do nothing
					} else if (response.getStatus().equals("RECEIVED")) {

						final byte[] data = response.getData();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// The result is saved together with the password before
									// routing. An errorCode of 1 sends the user to
									// ChangeSecondaryPassActivity with that code as
									// PARAM_ERROR_CODE. Any other code goes to openDashboard, and
									// both routes finish this screen.
									ParsedResult result = (ParsedResult) bankingService.parseResult(
											(byte) 108, data);
									AppPreferences.saveAuthenticateResult(result, holder.getPassword());

									if (result.errorCode == 1) {
										Intent intent = new Intent(getBaseContext(), ChangeSecondaryPassActivity.class);
										intent.putExtra("PARAM_ERROR_CODE", result.errorCode);
										startActivity(intent);
										finish();
									} else
										openDashboard();
								} catch (ServiceException e) {
									// A parse failure shows the code carried by the
									// ServiceException instead of leaving the screen.
									showError(e.getCode());
								}
							}

						});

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
					// A failed request and a cancelled request are told apart by the fixed codes
					// 1001 and 1002 passed to showError.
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

			}
		};
		new Thread(poller).start();

	}

	/**
	 * The target depends on the state set in setupContent: 114, chosen by the GPRS button, opens
	 * DashboardActivity, and 115, from the SMS button or the non-GPRS default, opens
	 * DashboardSmsActivity.
	 */
	private void openDashboard() {
		Intent intent = null;
		if (MobileBankingService.getState() == 114) {
			intent = new Intent(getBaseContext(), DashboardActivity.class);
		} else if (MobileBankingService.getState() == 115) {
			intent = new Intent(getBaseContext(), DashboardSmsActivity.class);
		}

	 	startActivity(intent);
		finish();
	}

	/**
	 * Only PROGRESS events matter here: their percent is pushed into dialog 0 on the UI thread,
	 * and every other progress kind is ignored.
	 */
	@Override
	public void onProgress(HttpRequest request, final DownloadProgress progress) {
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

	/**
	 * Returns null because this screen navigates itself after login in doLogin and openDashboard.
	 */
	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	private void setImageById(int srcId, int ImageId) {
		ImageView image = (ImageView) findViewById(ImageId);
		if (image != null) {
			image.setImageResource(srcId);
		}
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		serialEnter = (TextView) findViewById(R.id.serial_enter);
		serialEnter.setOnFocusChangeListener(new NoOpFocusListener());
		loginSwitcher = (ViewSwitcher) findViewById(R.id.login_switcher);
		passEnter = (EditText) findViewById(R.id.pass_enter);
		passEnter.setOnFocusChangeListener(new NoOpFocusListener());
		watchTextField(serialEnter);
		watchTextField(passEnter);

		// With has_GPRS the switcher's first page asks for a transport, and each button stores its
		// state and fetches the service instance. Each button then sets the title icon and slides
		// to the next page. The service is fetched again after setState so it matches the chosen
		// state.
		if (getResources().getBoolean(R.bool.has_GPRS)) {
			Button smsButton = (Button) findViewById(R.id.select_btn_sms);
			smsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobileBankingService.setState((byte) 115);
					bankingService = MobileBankingService.getInstance();
					setImageById(R.drawable.login_title, R.id.forme_title_icon);
					loginSwitcher.setInAnimation(LoginActivity.this, R.anim.slide_outright_2_screen);
					loginSwitcher.setOutAnimation(LoginActivity.this, R.anim.slide_screen_2_outleft);
					loginSwitcher.showNext();
				}
			});
			Button gprsButton = (Button) findViewById(R.id.select_btn_gprs);
			gprsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobileBankingService.setState((byte) 114);
					bankingService = MobileBankingService.getInstance();
					setImageById(R.drawable.login_title, R.id.forme_title_icon);
					
					loginSwitcher.setInAnimation(LoginActivity.this, R.anim.slide_outright_2_screen);
					loginSwitcher.setOutAnimation(LoginActivity.this, R.anim.slide_screen_2_outleft);
					loginSwitcher.showNext();
				}
			});
		} else {
			// Without GPRS the choice page is skipped: the state is fixed at 115 and the switcher
			// jumps to the next page with no animation.
			MobileBankingService.setState((byte) 115);
			bankingService = MobileBankingService.getInstance();

			 setImageById(R.drawable.login_title, R.id.forme_title_icon);
			 
		 	loginSwitcher.showNext();
		}

		// The stored serial is shown masked in the username field; the login itself sends the
		// unmasked serial from AppPreferences.
		LoginHolder holder = new LoginHolder(this);
		holder.setUsername(Utils.maskString(AppPreferences.getSerial()));
		holder.populateToView();

	}
}
