/*
 * A focus listener that ignores every focus change.
 */
package net.melsafen.mobilebanking.ui;

import android.view.View;

public class NoOpFocusListener implements View.OnFocusChangeListener{

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		return;
	}

}
