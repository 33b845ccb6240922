/*
 * Collects a card number, CVV2, password and expiry date, checks the card number and CVV2 lengths,
 * then asks MobileBankingService for the card balance and opens ShetaabiRemainDesActivity with the
 * parsed result. onConfirm registers this activity as the service listener, sends the request and
 * starts a RequestPoller on a new thread. The poller's callbacks run on that thread, so every
 * dialog dismissal and the switch to the result screen are posted with runOnUiThread. Download
 * progress arrives through onProgress. The expiry date survives recreation through the "expDate"
 * bundle key, written in onSaveInstanceState and read back in setupContent.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Date;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.CardDetailsForm;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.RemainResult;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DashTextWatcher;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;
import net.melsafen.ui.DateButton;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.remain_shetaabi_activity,
imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_remain_shetaabi, confirmButtonId = R.id.btnOk)
public class RemainShetaabiActivity extends BaseDialogActivity implements ResponseListener {

	TaggedLogger logger = LogFactory.getInstance().createLogger("RemainShetaabiActivity");
	
	private EditText srcCardEdit;
	private EditText cvv2Edit;
	private EditText passwordEdit;
	/**
	 * Built with 16, the same digit count that onConfirm checks after removing dashes from the
	 * card field.
	 */
	private DashTextWatcher cardNumberWatcher;
	
	@Override
	public void onProgress(final HttpRequest request, final DownloadProgress progress) {
        if (progress.equals(DownloadProgress.STARTED)) {
        } else if (progress.equals(DownloadProgress.PROGRESS)) {
            // The percent is forwarded to updateProgress on the UI thread, because this listener
            // is not called through runOnUiThread.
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
	protected void setSubmitEnabled(boolean enabled) {
		Button btnOk = (Button) findViewById(R.id.btnOk);
    	if (enabled) {
    		btnOk.setEnabled(true);
    		btnOk.setTextColor(getResources().getColor(R.color.btn_text_color_enable));    		
    	} else {
    		btnOk.setEnabled(false);
    		btnOk.setTextColor(getResources().getColor(R.color.btn_text_color_disable));
		}
	}
	
	@Override
	protected boolean isSubmitValid() {
		// Always true, so this check never blocks submission; the real length checks happen in
		// onConfirm and show a toast instead.
		return true;
	}
	
	@Override
	protected Class<? extends Activity> getNextActivity() {
		// No fixed follow-up screen; showRemainResult starts the result activity itself once a
		// response has been parsed.
		return null;
	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}
	
	@Override
	protected void setupContent(Bundle savedInstanceState) {
		srcCardEdit = (EditText) findViewById(R.id.edit_src_card_number);
		srcCardEdit.setOnFocusChangeListener(new NoOpFocusListener());
		
		cvv2Edit = (EditText) findViewById(R.id.edit_card_cvv2);
		passwordEdit = (EditText) findViewById(R.id.edit_card_password);
		
		cvv2Edit.setOnFocusChangeListener(new NoOpFocusListener());
		passwordEdit.setOnFocusChangeListener(new NoOpFocusListener());
		
		watchTextField(srcCardEdit);
		watchTextField(cvv2Edit);
		watchTextField(passwordEdit);
		
		cardNumberWatcher = new DashTextWatcher(srcCardEdit, 16);

        srcCardEdit.addTextChangedListener(cardNumberWatcher);
        
        // The service is fetched again in onConfirm before use, which is where the listener is
        // set.
        bankingService = MobileBankingService.getInstance();
        
        // savedInstanceState is null on first creation. -1 is the "not stored" default, so a
        // missing key leaves the date button as the layout set it.
        if (savedInstanceState != null) {
        	long expDate = savedInstanceState.getLong("expDate", -1);
        	if (expDate != -1) {
        		DateButton dateButton = (DateButton) findViewById(R.id.card_exp_date);
    			dateButton.setDate(new Date(expDate));
	    	}
        }
        
        View btnMutualAccount = findViewById(R.id.btnMutualAccounts);
        // The mutual-accounts button is shown only when Utils reports such accounts and the layout
        // contains the view; the null check lets layouts without the button work.
        if (Utils.hasMutualAccount() && btnMutualAccount != null) {
			btnMutualAccount.setVisibility(View.VISIBLE);
			btnMutualAccount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMutualAccountPicker(1, srcCardEdit, null);
				}
			});
		}
	}	
	 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The form is read so the current expiry date can be saved as epoch milliseconds, which
		// setupContent turns back into a Date.
		super.onSaveInstanceState(outState);
    	
    	CardDetailsForm form = new CardDetailsForm(this);
    	form.populateToBean();	
    	
    	outState.putLong("expDate", form.getCardExpDate().getTime());
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK passes success on to the caller and closes this
		// screen; other results are ignored.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onConfirm() {
		// The listener is set before the request is sent, so progress events reach
		// onProgress.
		bankingService = MobileBankingService.getInstance();
        bankingService.setListener(this);
        
        CardDetailsForm form = new CardDetailsForm(this);
    	form.populateToBean();

    	// Dashes are removed before counting, so "6037-9911-2345-6789" gives 16 digits and passes,
    	// while 15 digits shows a toast and sends nothing.
    	if (form.getSrcCardNumber().replaceAll("-", "").length() != 16){
    		Toast.makeText(this, NumberUtils.toPersianDigits(getString(R.string.invalid_card_num_length)), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// A CVV2 of exactly 3 or 4 characters is accepted; any other length, including empty,
    	// stops here with a toast.
    	if (form.getCardCvv2().length() != 4 && form.getCardCvv2().length() != 3){
    		Toast.makeText(this, NumberUtils.toPersianDigits(getString(R.string.invalid_cvv2_length)), Toast.LENGTH_SHORT).show();
    		return;
    	}

        // Dialog 0 stays up until a poller callback dismisses it with dismissDialog(0).
        showDialog(0);
        
        // The returned pendingId is the handle that the poller below waits on; the expiry date is
        // sent in the year-month form that Utils.formatYearMonth produces.
        pendingId = bankingService.requestCardBalance(AppPreferences.getAuthenticateResult(), AppPreferences.getSerial(), form.getSrcCardNumber(), form.getCardPassword(),
				Utils.formatYearMonth(form.getCardExpDate()), form.getCardCvv2(), DeviceInfo.getDeviceId());
    	
    	poller = new RequestPoller(pendingId) {
            @Override
            public void onResponse(Response response) {
                // Callbacks that arrive after the activity has started finishing are dropped, so
                // no dialog or screen is touched.
                if (isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // dismissDialog(0) is called only while the dialog is showing, so a
                        // callback that finds it already gone does nothing.
                        if (syncDialog != null && syncDialog.isShowing()) {
                            dismissDialog(0);
                        }
                    }
                });

                try {
                    // Only a RECEIVED status leads anywhere. CANCELLED and FAILED end with the
                    // dialog dismissed and no message.
                    if (response.getStatus().equals("CANCELLED")) {                       
                    } else if (response.getStatus().equals("FAILED")) {
                    } else if (response.getStatus().equals("RECEIVED")) {
						// The data is parsed with type code 122 and cast to RemainResult; a
						// ServiceException from parsing is shown by its error code.
						RemainResult result = (RemainResult) bankingService.parseResult((byte) 122, response.getData());
						showRemainResult(result);
					}
                } catch (ServiceException e) {
					showError(e.getCode());
				}
            }

            @Override
            public void onFailed(Request request) {
                if (isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (syncDialog != null && syncDialog.isShowing()) {
                            dismissDialog(0);
                        }
                    }
                });
                
                // Error 1001 marks a failed request, while onCancelled uses 1002.
                showError((short) 1001);
            }

            @Override
            public void onCancelled(Request request) {
                if (isFinishing()) {
                    return;
                }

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

            @Override
            public void onStopped() {
                // When the poller stops on its own, the activity closes through
                // finishWithLogMessage unless it is already finishing.
                if (isFinishing()) {
                    return;
                }
                finishWithLogMessage();
            }
        };

        // The poller runs on its own thread so the UI thread is not blocked while waiting for the
        // response.
        new Thread(poller).start();
	}
	
	/**
	 * Called from the poller thread. It dismisses the dialog and, if the activity is still alive,
	 * opens the result screen with the "REMAIN" and "card" extras that ShetaabiRemainDesActivity
	 * reads. It then finishes, so Back does not return to the filled form.
	 */
	private void showRemainResult(final RemainResult result) {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (syncDialog != null && syncDialog.isShowing()) {
                    syncDialog.dismiss();
                }
            }
        });
		
		if (isFinishing()) {
            return;
        }
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The form is read again here, on the UI thread, because it reads the card number
				// from the views.
				CardDetailsForm form = new CardDetailsForm(RemainShetaabiActivity.this);
            	form.populateToBean();	
			
			    Intent intent = new Intent(getBaseContext(), ShetaabiRemainDesActivity.class);
		        intent.putExtra("REMAIN", result);
		        intent.putExtra("card", form.getSrcCardNumber());
		        startActivity(intent);
		        
		        finish();
			}
		});
        
	}
	
}
