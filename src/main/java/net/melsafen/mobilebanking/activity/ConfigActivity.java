/*
 * Edits the two connection settings held in AppPreferences through a ServerSettingsHolder bound to
 * this activity's views. setupContent copies the saved values into a holder and pushes them onto
 * the form. onConfirm reads the form back through a fresh holder, saves both values and closes
 * with RESULT_OK.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.os.Bundle;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.ServerSettingsHolder;
import net.melsafen.ui.AppPreferences;

/**
 * Connection settings: the REST URL used over the internet and the number SMS requests go to.
 * It needs no session, so BaseDialogActivity keeps the re-login timer off here.
 */
@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.config_activity, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.connection_title, helpButtonId = -1, helpId = -1, cancelButtonId = -1, confirmButtonId = R.id.btnSaveConfig, fullscreen = false)
public class ConfigActivity extends BaseDialogActivity {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		// The values are set on the holder first and populateToView runs last, because
		// populateToView writes whatever the holder holds at that moment.
		ServerSettingsHolder holder = new ServerSettingsHolder(this);
		holder.setRestUrl(AppPreferences.getRestUrl());
		holder.setSmsNumber(AppPreferences.getSmsNumber());
		holder.populateToView();
	}

	@Override
	protected void onConfirm() {
		// A new holder is enough here because populateToBean reads the current widget values. It
		// must run before the getters, or they would not reflect what the user typed.
		ServerSettingsHolder holder = new ServerSettingsHolder(this);
		holder.populateToBean();
		AppPreferences.setRestUrl(holder.getRestUrl());
		AppPreferences.setSmsNumber(holder.getSmsNumber());
		// No data intent is returned. The caller learns only that the settings were saved, and it
		// reads them from AppPreferences.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		// There is no next activity, because the dialog always returns to whichever screen opened
		// it.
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
