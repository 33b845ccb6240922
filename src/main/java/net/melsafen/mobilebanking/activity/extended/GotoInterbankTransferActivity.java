package net.melsafen.mobilebanking.activity.extended;

import android.os.Bundle;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.mobilebanking.activity.AccountsActivity;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * Same configuration as the other AccountsActivity screens; -1 leaves the subtitle and options
 * unused.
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
public class GotoInterbankTransferActivity extends AccountsActivity {

	/**
	 * Set before super.onCreate so the parent is created with the interbank transfer mode already
	 * chosen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mode = "GOTO_INTERBANK_TRANSFER";
		super.onCreate(savedInstanceState);
	}
}
