package net.melsafen.mobilebanking.activity.extended;

import android.os.Bundle;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.mobilebanking.activity.AccountsActivity;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * Same layout and title as the other account list screens; only mode differs. -1 marks unused
 * slots.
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
public class GotoBalanceActivity extends AccountsActivity {

	/**
	 * mode must be in place before super.onCreate, where the parent list is created. "balance"
	 * picks the balance flow.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mode = "balance";
		super.onCreate(savedInstanceState);
	}
}
