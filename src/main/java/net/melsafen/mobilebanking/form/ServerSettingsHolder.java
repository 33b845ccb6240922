/*
 * Holds the server settings the user enters, a REST URL and an SMS number, bound with escape false
 * to editRestUrl and editSmsNumber on the given Activity. Neither field is validated here, so both
 * may be null or empty.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;

public class ServerSettingsHolder extends ActivityFormBinder {

	@TextBind(viewId = R.id.editRestUrl, escape = false)
	private String restUrl;

	@TextBind(viewId = R.id.editSmsNumber, escape = false)
	private String smsNumber;

	public ServerSettingsHolder(Activity activity) {
		super(activity);
	}

	public String getRestUrl() {
		return restUrl;
	}

	public void setRestUrl(String restUrl) {
		this.restUrl = restUrl;
	}

	public String getSmsNumber() {
		return smsNumber;
	}

	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}

}
