/*
 * Collects an end date and a row count and hands both back to the caller as an activity result.
 * The count picker starts at the SMS_balance_count integer resource. Confirming builds the result
 * intent from the current widget values and closes the dialog.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.ui.CustomDateInput;
import net.melsafen.ui.NumberPicker;

/**
 * Picks how many statement rows to fetch up to a date, and returns them to FlowListActivity as
 * the long PARAM_TO and the String PARAM_COUNT.
 */
@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.choose_time_range_count, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.balance_title, helpButtonId = -1, helpId = -1, cancelButtonId = -1, confirmButtonId = R.id.btnChooseRange, fullscreen = false)
public class ChooseTimeRangeCountActivity extends BaseDialogActivity {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		((NumberPicker) findViewById(R.id.pickCount)).setCurrent(getResources().getInteger(R.integer.SMS_balance_count));
	}

	@Override
	protected void onConfirm() {
		Intent data = new Intent();
		// The date goes as epoch milliseconds from getTime(), so the receiver must read it with
		// getLongExtra.
		data.putExtra("PARAM_TO", ((CustomDateInput) findViewById(R.id.dateTo)).getDate().getTime());
		// The count is sent as text (a picker value of 20 becomes "20"), so the receiver must read
		// it with getStringExtra, not getIntExtra.
		data.putExtra("PARAM_COUNT", String.valueOf(((NumberPicker) findViewById(R.id.pickCount)).getCurrent()));
		// setResult must come before finish, or the caller gets the result that was set when
		// finish ran.
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		// There is no next screen, because the only way out is onConfirm returning to the caller.
		return null;
	}

	@Override
	protected boolean isSubmitValid() {
		return false;
	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}

	@Override
	protected void setSubmitEnabled(boolean enabled) {
	}

}
