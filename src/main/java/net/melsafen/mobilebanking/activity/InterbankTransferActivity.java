/*
 * Collects an interbank transfer from the account passed in the ACCOUNT extra and sends it as Paya
 * when PARAM_TRANS_TYPE is 1 and as Satna otherwise. onConfirm runs submitTransfer, which
 * validates the destination number, shows dialog 0, submits through MobileBankingService and polls
 * for the returned pendingId on a background thread. A RECEIVED reply is parsed with a type code
 * matching transferType, and openFinalizeScreen then opens TransferFinalizeActivity with the form
 * values and reference. A RESULT_OK from that screen finishes this activity with RESULT_OK as
 * well.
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
import android.widget.Toast;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.AccountAmountForm;
import net.melsafen.mobilebanking.form.TransferFormHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.ReceiptResult;
import net.melsafen.mobilebanking.model.result.TransferResultPaya;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.CustomEditText;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.AmountFormatWatcher;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.FixedDashTextWatcher;
import net.melsafen.mobilebanking.util.IbanValidator;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.AppPreferences;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.interbank_transfer,
		imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.transfer_title,
		confirmButtonId = R.id.transfer_button)
public class InterbankTransferActivity extends BaseDialogActivity implements ResponseListener
{

	// <editor-fold defaultstate="collapsed" desc="Fields">
	private EditText amountField;
	/**
	 * Holds the destination number without the IR prefix; FixedDashTextWatcher may insert dashes,
	 * which are stripped before validation, sending and forwarding.
	 */
	private CustomEditText shabaField;
	private CustomEditText descriptionField;
	LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger(
			"TransferActivity");
	private AccountAndType account;
	// </editor-fold>

	private FixedDashTextWatcher shabaWatcher;
	private EditText ownerField;
	/**
	 * Written on the poller thread and read in openFinalizeScreen, which casts it to
	 * TransferResultPaya when transferType is 1 and to ReceiptResult otherwise, so the parse code
	 * must match the type.
	 */
	private GenericResult transferResult;
	// 1 = Paya, otherwise Satna
	int transferType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The intent must carry extras with ACCOUNT. It is read before super.onCreate because
		// setupContent dereferences account.accountNumber.
		account = (AccountAndType) getIntent().getExtras().getSerializable("ACCOUNT");

		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		descriptionField = (CustomEditText) findViewById(R.id.textDocDescription);

		shabaField = (CustomEditText) findViewById(R.id.textShabaNumb);
		
		shabaField.setOnFocusChangeListener(new NoOpFocusListener());

		amountField = (EditText) findViewById(R.id.amount_enter);
		ownerField = (EditText) findViewById(R.id.textAccountOwner);

		amountField.setOnFocusChangeListener(new NoOpFocusListener());

		watchTextField(shabaField);
		watchTextField(ownerField);

		watchTextField(amountField);

		amountField.addTextChangedListener(new AmountFormatWatcher(amountField));

		((TextView) findViewById(R.id.textSrcNum)).setText(account.accountNumber
				+ "");
		findViewById(R.id.textSrcNum).setOnFocusChangeListener(new NoOpFocusListener());

		bankingService = MobileBankingService.getInstance();

		// Without this extra transferType stays 0, which, like any value other than 1, selects
		// Satna.
		if (getIntent().hasExtra("PARAM_TRANS_TYPE"))
			transferType = getIntent().getExtras().getInt("PARAM_TRANS_TYPE");
		
		shabaWatcher = new FixedDashTextWatcher(shabaField);

		shabaField.addTextChangedListener(shabaWatcher);
		
		View view;
		view = findViewById(R.id.btnMutualAccounts);
		
		// The button is shown only when mutual accounts exist and the layout contains it; the
		// picker fills both the destination and owner fields.
		if(Utils.hasMutualAccount() && view != null){

			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					showMutualAccountPicker(2, shabaField, ownerField);
				}
			});
		}			
			
		ImageView headerIcon;
		headerIcon = (ImageView) findViewById(R.id.forme_title_icon);
		
		if(transferType == 1)
		{
			headerIcon.setImageResource(R.drawable.title_transfer_paya);
		}
		else 
		{
			headerIcon.setImageResource(R.drawable.title_transfer_satna);
		}
	}
	
	

	@Override
	protected void setSubmitEnabled(boolean value)
	{
		// Enabling and disabling also swap the text color, so the button's look follows its state.
		Button button = (Button) findViewById(R.id.transfer_button);
		if(value)
		{
			button.setEnabled(true);
			button.setTextColor(getResources().getColor(R.color.btn_text_color_enable));
		}
		else
		{
			button.setEnabled(false);
			button.setTextColor(getResources().getColor(R.color.btn_text_color_disable));
			
		}
	}

	@Override
	protected boolean isAsyncAllowed()
	{
		// Asynchronous handling is allowed only while the service is in market mode.
		return bankingService.isMarketMode();
	}

	private void submitTransfer()
	{
		TransferFormHolder form = new TransferFormHolder(this);
		form.populateToBean();
		String shabaNumber = form.getShabaNumber();
		// For example, field text "12-34" becomes "IR1234" before validation; the request adds the
		// same IR prefix to the dash-free number.
		boolean isValidShaba = IbanValidator.isValid(("IR" + shabaNumber).replaceAll("-", ""));
		
		if (!isValidShaba)
		{
			Toast.makeText(this, NumberUtils.toPersianDigits(getString(R.string.invalidShabaNumb)), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The transfer is sent the number as validated, without the dashes.
			shabaNumber = shabaNumber.replaceAll("-", "");

			Utils.hideKeyboard(getWindow().getDecorView());

			bankingService = MobileBankingService.getInstance();
			// Registering this activity as listener routes download progress to onProgress.
			bankingService.setListener(this);

			// Dialog 0 is the progress dialog that every poller callback and openFinalizeScreen
			// dismiss.
			showDialog(0);
			if(transferType == 1)
				pendingId = bankingService.transferPaya(AppPreferences.getAuthenticateResult(),
					AppPreferences.getSerial(), DeviceInfo.getDeviceId(),
					account.accountNumber, "IR" + shabaNumber,
					ownerField.getText().toString(),
					descriptionField.getText().toString(), form.getAmount());
			else
				pendingId = bankingService.transferSatna(AppPreferences.getAuthenticateResult(),
					AppPreferences.getSerial(), DeviceInfo.getDeviceId(),
					account.accountNumber, "IR" + shabaNumber,
					ownerField.getText().toString(),
					descriptionField.getText().toString(), form.getAmount());

			// Callbacks run on the poller's own thread, so dialog work is posted with
			// runOnUiThread, and each one first checks isFinishing so a closing activity is left
			// alone.
			poller = new RequestPoller(pendingId)
			{

				@Override
				public void onResponse(Response response)
				{
					if (!InterbankTransferActivity.this.isFinishing())
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (syncDialog != null
										&& syncDialog.isShowing())
									dismissDialog(0);
							}
						});

						// CANCELLED and FAILED replies only dismiss the dialog, and statuses other
						// than RECEIVED are ignored too, so the user stays on the form.
						if (response.getStatus().equals("CANCELLED")
								|| response.getStatus().equals("FAILED"))
							;
						else if (response.getStatus().equals("RECEIVED"))
						{
							try
							{
								// Code 103 parses a Paya reply and 106 a Satna reply; the
								// resulting class must match the cast in openFinalizeScreen.
								if(transferType == 1)
									transferResult = bankingService.parseResult(
										(byte) 103,
										response.getData());
								else
									transferResult = bankingService.parseResult(
											(byte) 106,
											response.getData());
								openFinalizeScreen();
							}
							catch (ServiceException e)
							{
								// A parse failure reports the service's own error code instead of
								// opening the finalize screen.
								showError(e.getCode());
							}
						}

					}
				}

				@Override
				public void onFailed(Request request)
				{
					if (!InterbankTransferActivity.this.isFinishing())
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (syncDialog != null
										&& syncDialog.isShowing())
									dismissDialog(0);
							}
						});
						// A failed request is reported as code 1001, and a cancelled one below as
						// 1002.
						showError((short) 1001);
					}
				}

				@Override
				public void onCancelled(Request request)
				{
					if (!InterbankTransferActivity.this.isFinishing())
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (syncDialog != null
										&& syncDialog.isShowing())
									dismissDialog(0);
							}
						});
						showError((short) 1002);
					}
				}

				@Override
				public void onStopped()
				{
					// When polling stops, the activity closes through finishWithLogMessage unless
					// it is already finishing.
					if (!InterbankTransferActivity.this.isFinishing())
						finishWithLogMessage();
				}
			};

			// Polling runs on a new thread so the UI thread never blocks while waiting for the
			// reply.
			new Thread(poller).start();
		}
	}

	private void openFinalizeScreen()
	{
		// This is called from the poller thread, so the dismissal is posted to the UI thread; the
		// isShowing check makes a second dismissal a no-op.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (syncDialog != null && syncDialog.isShowing())
					dismissDialog(0);
			}
		});

		if (!isFinishing())
		{

			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// The amount is read again here through AccountAmountForm instead of reusing
					// the TransferFormHolder value sent in the request.
					AccountAmountForm form = new AccountAmountForm(
							InterbankTransferActivity.this);
					form.populateToBean();

					Intent i = new Intent(getBaseContext(),
							TransferFinalizeActivity.class);
					i.putExtra("ACCOUNT", account);
					i.putExtra("OWNER", ownerField.getText().toString());
					// DESTINATION gets the dashes stripped but no IR prefix, unlike the number
					// sent in the request.
					i.putExtra("DESTINATION", shabaField.getText().toString().replace("-", ""));
					i.putExtra("AMOUNT", String.valueOf(form.getAmount()));
					i.putExtra("DESC", descriptionField.getText().toString());
					i.putExtra("PARAM_PARENT_REQUEST",
							String.valueOf(pendingId));
					i.putExtra("PARAM_TRANSFER_TYPE", InterbankTransferActivity.this.transferType);
					
					if(transferType == 1)
						i.putExtra("PARAM_REFERENCE", ((TransferResultPaya) transferResult).getReference());
					else
						i.putExtra("PARAM_REFERENCE", ((ReceiptResult) transferResult).getReference());

					// Request code 2 is the one onActivityResult checks before finishing this
					// activity.
					startActivityForResult(i, 2);
				}
			});
		}
	}


	@Override
	public void onProgress(final HttpRequest request,
			final DownloadProgress progress)
	{

		// Only PROGRESS changes the UI: its percent is posted to the UI thread for dialog 0.
		// Start, completion, cancel and failure are handled by the poller callbacks instead.
		if (progress.equals(DownloadProgress.STARTED))
		{

		}
		else if (progress.equals(DownloadProgress.PROGRESS))
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{

					updateProgress(0, progress.percent);
				}
			});
		}
		else if (progress.equals(DownloadProgress.COMPLETED)
				|| progress.equals(DownloadProgress.CANCELLED))
		{

		}
		else if (progress.equals(DownloadProgress.FAILED))
		{

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result leaves this activity open with the entered values intact.
		if (requestCode == 2 && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onConfirm()
	{
		submitTransfer();
	}
	
	@Override
	protected Class<? extends Activity> getNextActivity()
	{
		// Returns null because this screen moves on itself through openFinalizeScreen rather than
		// through the base class.
		return null;
	}
	
	@Override
	protected boolean isSubmitValid()
	{
		// Always true because the destination number is checked in submitTransfer, which shows a
		// toast and sends nothing when it is invalid.
		return true;
	}




}
