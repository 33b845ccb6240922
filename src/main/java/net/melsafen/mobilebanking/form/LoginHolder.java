/*
 * Carries the username and password from the login screen. Each is bound by TextBind to its edit
 * view and marked required through StringLength with its own message resource. Both fields start
 * as empty strings, so the getters return "" rather than null before anything is set.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.validation.StringLength;

public class LoginHolder extends ActivityFormBinder {

    @TextBind( viewId = R.id.pass_enter, escape = false)
    @StringLength(required = true, messageId = R.string.pass)
    private String password = "";

    @TextBind( viewId = R.id.serial_enter, escape = false)
    @StringLength(required = true, messageId = R.string.user)
    private String username = "";

    public LoginHolder(Activity activity) {
        super(activity);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
