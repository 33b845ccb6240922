/*
 * Passes context and theme straight to Dialog and adds nothing else.
 */
package net.melsafen.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that the pickers and list screens build, with the theme that they name.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
