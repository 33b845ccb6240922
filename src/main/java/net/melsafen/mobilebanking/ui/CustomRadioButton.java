/*
 * A RadioButton that sets the application-wide custom font in each of its three constructors, so
 * it gets the font whether built in code or inflated from XML.
 */
package net.melsafen.mobilebanking.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import net.melsafen.mobilebanking.MobileBankingApplication;

public class CustomRadioButton extends RadioButton {

	public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    applyTypeface();
	   }

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		 applyTypeface(); 
	}

	public CustomRadioButton(Context context) {
		super(context);
		applyTypeface();	}

	/**
	 * Reads the font from the static application instance, so that instance must exist before any
	 * of these radio buttons is built.
	 */
	private void applyTypeface()  
    {
		setTypeface(MobileBankingApplication.mobileBankingApplication.getCustomFont());
    }
	
}
