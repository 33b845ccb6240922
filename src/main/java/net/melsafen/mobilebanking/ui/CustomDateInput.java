/*
 * A DayRangeDateButton that gets the application-wide custom font in each of its three
 * constructors, whether built in code or inflated.
 */
package net.melsafen.mobilebanking.ui;

import android.content.Context;
import android.util.AttributeSet;

import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.ui.DayRangeDateButton;

public class CustomDateInput extends DayRangeDateButton {

	public CustomDateInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    init();
	}

	public CustomDateInput(Context context, AttributeSet attrs) {
		super(context, attrs);
	    init();
	}

	public CustomDateInput(Context context) {
		super(context);
	    init();
	}
	
	/**
	 * Needs the static MobileBankingApplication instance to be set before the view is constructed.
	 */
	private void init(){
		setTypeface(MobileBankingApplication.mobileBankingApplication.getCustomFont());
	}
}
