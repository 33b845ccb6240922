/*
 * Entry into the user's account list. It uses the shared items_grid layout, accounts title and
 * update button. Behaviour differs from its siblings only through the mode "accounts".
 */
package net.melsafen.mobilebanking.activity.extended;

import android.os.Bundle;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.mobilebanking.activity.AccountsActivity;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * Shares its layout and title with the other account screens.
 */
@ItemListConfig( //
		layoutId = R.layout.items_grid, //
		imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.accounts_title, //
		actionButtonTextRes = R.string.update_item, //
		windowFeature = R.layout.forme_title, //
		listViewId = R.id.items_grid, //
		selectorRes = R.drawable.grid_row_selector_bg, //
		actionButtonId = R.id.update_item)
public class GotoMyAccountsActivity extends AccountsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the inherited onCreate reads "accounts" rather than an
		// earlier value.
		mode = "accounts";
		super.onCreate(savedInstanceState);
	}
}
