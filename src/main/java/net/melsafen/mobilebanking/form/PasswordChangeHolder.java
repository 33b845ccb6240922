/*
 * Collects the inputs of a password change screen: the old password, the new password typed twice,
 * and a new second password typed twice. Each of these five is required through StringLength with
 * its own message resource. A username bound to the serial view carries no rule. Nothing in this
 * class compares the two entries of either pair.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.validation.StringLength;

public class PasswordChangeHolder extends ActivityFormBinder {

	@TextBind(viewId = R.id.old_pass_enter, escape = false)
	@StringLength(required = true, messageId = R.string.old_pass)
	private String oldPassword = "";

	/**
	 * username has no StringLength rule and no initial value, so unlike the password fields its
	 * getter returns null until set.
	 */
	@TextBind(viewId = R.id.serial, escape = false)
	private String username;

	/**
	 * newPassword1 and newPassword2 both start as empty strings and bind new_pass_enter and
	 * renew_pass_enter respectively.
	 */
	@TextBind(viewId = R.id.new_pass_enter, escape = false)
	@StringLength(required = true, messageId = R.string.new_pass)
	private String newPassword1 = "";

	@TextBind(viewId = R.id.renew_pass_enter, escape = false)
	@StringLength(required = true, messageId = R.string.renew_pass)
	private String newPassword2 = "";

    /**
     * The second-password pair binds editSecondPass and editSecondPass2; the confirmation field's
     * Java name is reNewSecondPass.
     */
    @TextBind(viewId = R.id.editSecondPass, escape = false)
    @StringLength(required = true, messageId = R.string.newSecondPass)
    private String newSecondPass = "";

    @TextBind(viewId = R.id.editSecondPass2, escape = false)
    @StringLength(required = true, messageId = R.string.newSecondPass2)
    private String reNewSecondPass = "";

    public PasswordChangeHolder(Activity activity) {
		super(activity);
	}

	public String getNewPassword1() {
		return newPassword1;
	}

	public void setNewPassword1(String newPassword1) {
		this.newPassword1 = newPassword1;
	}

	public String getNewPassword2() {
		return newPassword2;
	}

	public void setNewPassword2(String newPassword2) {
		this.newPassword2 = newPassword2;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNewSecondPass() {
        return newSecondPass;
    }

    public void setNewSecondPass(String newSecondPass) {
        this.newSecondPass = newSecondPass;
    }

    public String getReNewSecondPass() {
        return reNewSecondPass;
    }

    public void setReNewSecondPass(String reNewSecondPass) {
        this.reNewSecondPass = reNewSecondPass;
    }
}
