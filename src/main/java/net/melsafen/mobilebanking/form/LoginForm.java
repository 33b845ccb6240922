/*
 * Collects a username and a password from two text views and marks both as required for
 * validation.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.validation.StringLength;

public class LoginForm extends ActivityFormBinder {

	public LoginForm(Activity activity) {
		super(activity);
	}

	/**
	 * Both fields start out initialised rather than null, so getUsername and getPassword return a
	 * non-null String until a binding or a setter stores null. The username is bound to the
	 * serial_enter view.
	 */
	@TextBind(viewId = R.id.serial_enter, escape = false)
	@StringLength(messageId = R.string.user, required = true)
	private String username = "";
	@TextBind(viewId = R.id.pass_enter, escape = false)
	@StringLength(messageId = R.string.pass, required = true)
	private String password = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
