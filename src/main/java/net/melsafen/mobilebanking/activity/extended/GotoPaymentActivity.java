package net.melsafen.mobilebanking.activity.extended;

import android.os.Bundle;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.mobilebanking.activity.AccountsActivity;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * Same list configuration as the sibling screens. Only the mode set in onCreate tells this one
 * apart.
 */
@ItemListConfig( //
		layoutRes = R.layout.items_grid, //
		titleIconRes = R.id.forme_title_icon, titleDrawableRes = R.drawable.accounts_title, //
		titleTextRes = R.string.update_item, //
		subtitleRes = -1, //
		titleLayoutRes = R.layout.forme_title, //
		gridRes = R.id.items_grid, //
		rowBackgroundRes = R.drawable.grid_row_selector_bg, //
		buttonRes = R.id.update_item, //
		optionRes1 = -1, //
		optionRes2 = -1, //
		optionRes3 = -1, //
		optionRes4 = -1, //
		optionRes5 = -1, //
		optionRes6 = -1, flag = false)
public class GotoPaymentActivity extends AccountsActivity {

	/**
	 * mode is set before super.onCreate and selects the payment flow. The value is used as it
	 * stands.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mode = "payment.xml";
		super.onCreate(savedInstanceState);
	}
}
