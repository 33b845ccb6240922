/*
 * Four font sizes, each pairing a style resource with the Persian label shown for it.
 */
package net.melsafen.ui;

import net.melsafen.mobilebanking.askariyeh.R;

public enum FontSize {
	Small(R.style.FontStyle_Small, "کوچک"), Medium(R.style.FontStyle_Medium, "متوسط"), Large(R.style.FontStyle_Large,
			"بزرگ"), Xlarge(R.style.FontStyle_Xlarge, "خیلی بزرگ");

	private int styleRes;
	private String label;

	public int getStyleRes() {
		return styleRes;
	}

	public String getLabel() {
		return label;
	}

	private FontSize(int styleRes, String label) {
		this.styleRes = styleRes;
		this.label = label;
	}
}
