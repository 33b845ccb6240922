/*
 * Lets the user add a saved counterparty account, or edit one passed as the PARAM_EDIT_MUTUAL_ACC
 * extra, as a card number, a shaba number or a plain account number. setupContent reads the
 * configured account length and transfer flags, fills the form when editing, and attaches a
 * DashTextWatcher sized for the account type. The radio listener resizes that watcher and toggles
 * the IR prefix label whenever the type changes. onConfirm checks the number against the chosen
 * type, saves or updates it through LocalDataService, and finishes with RESULT_OK.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.MutualAccount;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.ui.CustomRadioButton;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DashTextWatcher;
import net.melsafen.mobilebanking.util.IbanValidator;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;

@SuppressWarnings("ConstantConditions")
@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.insert_mutual_account_activity, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_mutual_account, confirmButtonId = R.id.change_button)
public class InsertMutualAccountActivity extends BaseDialogActivity implements ResponseListener {
    private CustomRadioButton cardRadio;
    private CustomRadioButton shabaRadio;
    private CustomRadioButton simpleRadio;

    private EditText accountNoInput;
    private EditText ownerInput;
    private DashTextWatcher accountNoFormatter;
    /**
     * Static, so shared by all instances; it is 14 until setupContent overwrites it with the
     * transfer_account_length resource.
     */
    private static int accountNoLength = 14;

    /**
     * Non-null means edit mode; onConfirm changes and updates this same object instead of creating
     * a new one.
     */
    MutualAccount editedAccount;

	@Override
    public void onProgress(HttpRequest request, DownloadProgress progress) {

    }

    @Override
    protected boolean isAsyncAllowed() {
        return false;
    }

    /**
     * Enabling also swaps the text colour, so the button's look follows its state.
     */
    @Override
    protected void setSubmitEnabled(boolean enabled) {
        Button button = (Button) findViewById(R.id.change_button);
        if (enabled) {
            button.setEnabled(true);
            button.setTextColor(getResources().getColor(R.color.btn_text_color_enable));
        } else {
            button.setEnabled(false);
            button.setTextColor(getResources().getColor(R.color.btn_text_color_disable));
        }
    }

    @Override
    protected boolean isSubmitValid() {
        return false;
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        return null;
    }

    @Override
    protected void onConfirm() {
        Utils.hideKeyboard(getWindow().getDecorView());

        // Reusing the edited object keeps its identity for updateMutualAccount.
        MutualAccount account;
        if (editedAccount != null)
            account = editedAccount;
        else
            account = new MutualAccount();

        // Owner and number are set before validation, so an edited object is already changed in
        // memory when a check below returns early without saving; the number is stored with its
        // dashes.
        account.setOwner(ownerInput.getText().toString());
        account.setAccountNo(accountNoInput.getText().toString());

        // account types: 1 = card, 2 = shaba, 3 = simple account
        if (simpleRadio.isChecked()) {
            // Dashes are removed before counting, e.g. "1234-5678-901234" is 14 digits and passes
            // with the default length.
            if (accountNoInput.getText().toString().replaceAll("-", "").length() != accountNoLength) {
                Toast.makeText(this, NumberUtils.toPersianDigits("شماره حساب باید " + accountNoLength + " رقم باشد."), Toast.LENGTH_SHORT).show();
                return;
            }
            account.setType(3);
        } else if (shabaRadio.isChecked()) {
            // The IR label is shown separately in the form, so the prefix is added here before the
            // dashes are removed and the whole code is passed to IbanValidator.
            String shabaCode = "IR" + accountNoInput.getText();
            shabaCode = shabaCode.replaceAll("-", "");
            boolean valid = IbanValidator.isValid(shabaCode);
            if (!valid) {
                Toast.makeText(this, NumberUtils.toPersianDigits(getString(R.string.invalidShabaNumb)), Toast.LENGTH_SHORT).show();
                return;
            }
            account.setType(2);
        } else if (cardRadio.isChecked()) {
            // A card number must have exactly 16 digits once the dashes are removed.
            if (accountNoInput.getText().toString().replaceAll("-", "").length() != 16) {
                Toast.makeText(this, NumberUtils.toPersianDigits(getString(R.string.invalid_card_num_length)), Toast.LENGTH_SHORT).show();
                return;
            }
            account.setType(1);
        }

        // If no radio is checked, none of the branches above runs and the account is saved with
        // whatever type it already had.
        if (editedAccount != null)
            LocalDataService.getInstance().updateMutualAccount(account);
        else
            LocalDataService.getInstance().saveMutualAccount(account);

        // RESULT_OK tells the caller that a record was saved or updated.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        accountNoLength = getResources().getInteger(R.integer.transfer_account_length);
        boolean has_ach_transfer = getResources().getBoolean(R.bool.has_ach_transfer);
        boolean has_rtgs_transfer = getResources().getBoolean(R.bool.has_rtgs_transfer);

        // The shaba option is shown only when ACH or RTGS transfer is enabled.
        findViewById(R.id.radioShaba).setVisibility((has_ach_transfer || has_rtgs_transfer) ? View.VISIBLE : View.GONE);

        accountNoInput = (EditText) findViewById(R.id.editAccountNo);
        accountNoInput.setOnFocusChangeListener(new NoOpFocusListener());

        ownerInput = (EditText) findViewById(R.id.editOwner);
        ownerInput.setOnFocusChangeListener(new NoOpFocusListener());

        watchTextField(ownerInput);
        watchTextField(accountNoInput);

        if (getIntent().hasExtra("PARAM_EDIT_MUTUAL_ACC"))
            editedAccount = (MutualAccount) getIntent().getExtras().getSerializable("PARAM_EDIT_MUTUAL_ACC");

        cardRadio = (CustomRadioButton) findViewById(R.id.radioCard);
        shabaRadio = (CustomRadioButton) findViewById(R.id.radioShaba);
        simpleRadio = (CustomRadioButton) findViewById(R.id.radioSimple);

        cardRadio.setOnCheckedChangeListener(radioChangeListener);
        shabaRadio.setOnCheckedChangeListener(radioChangeListener);
        simpleRadio.setOnCheckedChangeListener(radioChangeListener);

        bankingService = MobileBankingService.getInstance();

        // 16 fits a card number; in edit mode the stored type picks 16, 24 or the configured
        // account length.
        int accLength = 16;

        if (editedAccount != null) {
            accountNoInput.setText(editedAccount.getAccountNo());
            ownerInput.setText(editedAccount.getOwner());
            if (editedAccount.getType() == 1)
                accLength = 16;
            else if (editedAccount.getType() == 2)
                accLength = 24;
            else if (editedAccount.getType() == 3)
                accLength = accountNoLength;
        }

        // The watcher is attached after the edit text is filled, so the stored number is not
        // reformatted on load.
        accountNoFormatter = new DashTextWatcher(accountNoInput, accLength);
        accountNoInput.addTextChangedListener(accountNoFormatter);

        // The radio listener is already attached, so checking the stored type here also sets the
        // watcher length and the IR label.
        if (editedAccount != null) {
            if (editedAccount.getType() == 1)
                cardRadio.setChecked(true);
            else if (editedAccount.getType() == 2)
                shabaRadio.setChecked(true);
            else if (editedAccount.getType() == 3)
                simpleRadio.setChecked(true);
        }
    }

    /**
     * Acts only on the button that becomes checked; the button being unchecked in the same switch
     * is ignored.
     */
    CompoundButton.OnCheckedChangeListener radioChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView.getId() == R.id.radioSimple) {
                	// clear the textwatcher
        			// so that while changing value, don't call onTextChanged
                	accountNoInput.removeTextChangedListener(accountNoFormatter);

                	accountNoFormatter.setMaxLength(accountNoLength);
        			accountNoInput.addTextChangedListener(accountNoFormatter);
        			
        			findViewById(R.id.textIR).setVisibility(View.GONE);

                } else if (buttonView.getId() == R.id.radioCard) {
                	// clear the textwatcher
        			// so that while changing value, don't call onTextChanged
                	accountNoInput.removeTextChangedListener(accountNoFormatter);
                	
                	accountNoFormatter.setMaxLength(16);
        			accountNoInput.addTextChangedListener(accountNoFormatter);
        			
        			findViewById(R.id.textIR).setVisibility(View.GONE);
                    
                } else if (buttonView.getId() == R.id.radioShaba) {
                	// clear the textwatcher
        			// so that while changing value, don't call onTextChanged
                	accountNoInput.removeTextChangedListener(accountNoFormatter);
                	
                	accountNoFormatter.setMaxLength(24);
        			accountNoInput.addTextChangedListener(accountNoFormatter);
        			
        			// The IR label is visible only for shaba, which matches the prefix onConfirm
        			// adds before validation.
        			findViewById(R.id.textIR).setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
