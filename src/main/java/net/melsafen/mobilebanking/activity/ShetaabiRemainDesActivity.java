/*
 * Shows a card balance: the card number and remaining balance come from the "card" and "REMAIN"
 * extras that RemainShetaabiActivity puts on the intent. The balance is comma-formatted and
 * converted to Persian digits. Only a return button is configured; confirmButtonId is -1 and
 * onConfirm does nothing.
 */
package net.melsafen.mobilebanking.activity;

import android.os.Bundle;
import android.widget.TextView;

import net.melsafen.annotations.ButtonConfig;
import net.melsafen.mobilebanking.activity.base.StandardDisplayActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.result.RemainResult;
import net.melsafen.mobilebanking.util.NumberUtils;

@ButtonConfig(layoutId = R.layout.shetaabi_remain, imageViewId = R.id.forme_title_icon, hiddenViewId = -1,
		cancelButtonId = R.id.btn_return, confirmButtonId = -1, windowFeature = R.layout.forme_title,
		headerImageRes = R.drawable.title_remain_shetaabi, fullscreen = false)
public class ShetaabiRemainDesActivity extends StandardDisplayActivity {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		RemainResult result = (RemainResult) getIntent().getExtras().getSerializable("REMAIN");
		
		 TextView cardNumber = (TextView)findViewById(R.id.card_number);
		 cardNumber.setText(getIntent().getStringExtra("card"));
		 
		 TextView remain = (TextView)findViewById(R.id.account_remain);
		 // The numeric remain is turned into text, comma-formatted, and then rendered in Persian
		 // digits.
		 remain.setText(NumberUtils.toPersianDigits(NumberUtils.formatWithCommas(String.valueOf(result.remain))));		
	}

	@Override
	protected void onConfirm() {
		
	}
}
