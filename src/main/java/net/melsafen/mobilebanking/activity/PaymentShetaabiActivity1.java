/*
 * First step of a card payment: it collects the source card number, CVV2, password and expiry date
 * and validates them on confirm. Valid values are packed into an ItemModel and handed to
 * PaymentShetaabiActivity2 under request code 101. The card number field is dash-formatted as the
 * user types. The chosen expiry date survives recreation as a long under "expDate" in the saved
 * state. When step 2 returns RESULT_OK, this screen also closes with RESULT_OK.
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
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.SourceCardForm;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DashTextWatcher;
import net.melsafen.mobilebanking.util.ItemModel;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.ui.DateButton;

/*
 * A Dialog shows source card number, CVV2, password and expiry date to do pay request
 * title and layout defined in annotation.
 * 
 * @see BaseDialogActivity
 */
@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.payment_shetabi_activity_1, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_payment_shetabi_1, confirmButtonId = R.id.transfer_button)
public class PaymentShetaabiActivity1 extends BaseDialogActivity {
	LogFactory.TaggedLogger logger = LogFactory.getInstance()

	.createLogger("PaymentShetaabiActivity1");

	protected EditText srcCardEdit;
	private DashTextWatcher cardNumberWatcher;

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		bankingService = MobileBankingService.getInstance();

		srcCardEdit = (EditText) findViewById(R.id.edit_src_card_number);
		srcCardEdit.setOnFocusChangeListener(new NoOpFocusListener());

		EditText cardCvv2 = (EditText) findViewById(R.id.edit_card_cvv2);
		EditText cardPassword = (EditText) findViewById(R.id.edit_card_password);

		cardCvv2.setOnFocusChangeListener(new NoOpFocusListener());

		cardPassword.setOnFocusChangeListener(new NoOpFocusListener());

		watchTextField(cardCvv2);
		watchTextField(cardPassword);

		// Given 16, the same digit count onConfirm requires once dashes are removed.
		cardNumberWatcher = new DashTextWatcher(srcCardEdit, 16);
		srcCardEdit.addTextChangedListener(cardNumberWatcher);

		// getLong falls back to -1 when the key is absent, so a missing saved date leaves the date
		// button untouched.
		if (savedInstanceState != null
				&& savedInstanceState.getLong("expDate", -1) != -1) {
			DateButton expDate = (DateButton) findViewById(R.id.card_exp_date);
			expDate.setDate(new Date(savedInstanceState.getLong("expDate", -1)));
		}

		View btnMutualAccount = findViewById(R.id.btnMutualAccounts);
		// The picker button is shown only when mutual accounts exist and the current layout
		// contains the button.
		if (Utils.hasMutualAccount() && btnMutualAccount != null) {
			btnMutualAccount.setVisibility(View.VISIBLE);
			btnMutualAccount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMutualAccountPicker(
							1,
							srcCardEdit, null);
				}
			});
		}

	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 101 is started by proceedToStep2. Success there closes this screen
		// with RESULT_OK as well.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onConfirm() {
		SourceCardForm form = new SourceCardForm(this);

		form.populateToBean();

		// Checks run in order: form errors first, then card length, then CVV2; only the first
		// failing check shows a message.
		if (form.getErrors() != null && form.getErrors().size() > 0) {
			showToasts(form.getErrors());
		} else if (form.getSrcCardNumber().replaceAll("-", "").length() != 16) {

			// For example, "6037-9911-2345-678" has 15 digits once dashes are removed and is
			// rejected here.
			Toast.makeText(
					this,
					NumberUtils.toPersianDigits(getString(R.string.invalid_card_num_length)),
					Toast.LENGTH_SHORT).show();
		} else if (form.getCardCvv2().length() != 4
				&& form.getCardCvv2().length() != 3) {
			Toast.makeText(
					this,
					NumberUtils.toPersianDigits(getString(R.string.invalid_cvv2_length)),
					Toast.LENGTH_SHORT).show();
		} else {
			// The generic ItemModel fields carry the card data: title holds the card number,
			// description the CVV2, code the password and date the expiry.
			ItemModel itemModel = new ItemModel();
			itemModel.setTitle(form.getSrcCardNumber());
			itemModel.setDescription(form.getCardCvv2());
			itemModel.setCode(form.getCardPassword());
			itemModel.setDate(form.getCardExpDate());

			proceedToStep2(itemModel);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		SourceCardForm form = new SourceCardForm(this);
		form.populateToBean();
		// Stores the expiry as epoch milliseconds for setupContent to rebuild as a Date.
		savedInstanceState.putLong("expDate", form.getCardExpDate().getTime());
	}

	public void proceedToStep2(ItemModel itemModel) {
		Intent i = new Intent(this, PaymentShetaabiActivity2.class);
		i.putExtra("request", itemModel);

		// Request code 101 is the one onActivityResult checks.
		startActivityForResult(i, 101);
	}

	@Override
	protected void setSubmitEnabled(boolean enable) {
		// Enabled state and text colour are always switched together.
		Button button = (Button) findViewById(R.id.transfer_button);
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
	protected boolean isSubmitValid() {
		return true;
	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}
}
