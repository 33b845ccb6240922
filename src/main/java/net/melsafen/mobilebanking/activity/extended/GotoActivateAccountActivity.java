package net.melsafen.mobilebanking.activity.extended;

import android.os.Bundle;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.mobilebanking.activity.AccountsSpecifiedActivity;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * -1 leaves the subtitle and the six option slots unused. update_item serves as the button id.
 */
@ItemListConfig( //
		layoutRes = R.layout.items_grid, //
		titleIconRes = R.id.forme_title_icon, titleDrawableRes = R.drawable.title_activate_account, //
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
public class GotoActivateAccountActivity extends AccountsSpecifiedActivity {

	/**
	 * mode picks the activate-account flow of the shared accounts list, so it is set before
	 * super.onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mode = "GO_TO_ACTIVATE_ACCOUNT";
		super.onCreate(savedInstanceState);
	}
}
