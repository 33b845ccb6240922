/*
 * Everything except the password mode comes from ChangePassActivity. The ActivityConfig here
 * replaces the one that would otherwise be inherited.
 */
package net.melsafen.mobilebanking.activity;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * ChangePassActivity for the second password: it creates it when PARAM_ERROR_CODE is 1 and
 * changes it otherwise.
 */
@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.change_pass, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.changepass_title, helpButtonId = -1, helpId = -1, cancelButtonId = -1, confirmButtonId = R.id.change_button, fullscreen = false)
public class ChangeSecondaryPassActivity extends ChangePassActivity {

	/**
	 * Mode 2 is the value ChangePassActivity reads to work on the second password.
	 */
	@Override
	protected int getPasswordMode() {
		return 2;
	}

}
