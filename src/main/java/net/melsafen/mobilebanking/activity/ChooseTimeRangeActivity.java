/*
 * Dialog-style screen that reads two CustomDateInput views and, when the confirm button is
 * pressed, returns their times as result extras and finishes. It starts no next screen and sends
 * nothing asynchronously.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.ui.CustomDateInput;

/**
 * Picks the statement's date range and returns it to FlowListActivity as the longs PARAM_FROM
 * (start of the first day) and PARAM_TO (end of the last day).
 */
@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.choose_time_range, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.balance_title, helpButtonId = -1, helpId = -1, cancelButtonId = -1, confirmButtonId = R.id.btnChooseRange, fullscreen = false)
public class ChooseTimeRangeActivity extends BaseDialogActivity {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
	}

	@Override
	protected void onConfirm() {
		Intent data = new Intent();
		// getDate must not return null here; both extras are milliseconds since the epoch, as
		// getTime gives them.
		data.putExtra("PARAM_FROM", ((CustomDateInput) findViewById(R.id.dateFrom)).getDate().getTime());
		data.putExtra("PARAM_TO", ((CustomDateInput) findViewById(R.id.dateTo)).getDate().getTime());
		// Only this path sets a result, so leaving by Back gives the caller RESULT_CANCELED and no
		// dates.
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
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
