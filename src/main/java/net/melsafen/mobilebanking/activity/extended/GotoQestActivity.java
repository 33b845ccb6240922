/*
 * Entry into the account list that uses mode "GO_TO_QEST". It keeps the items_grid layout,
 * accounts title and update button of the sibling screens.
 */
package net.melsafen.mobilebanking.activity.extended;

import android.os.Bundle;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.mobilebanking.activity.AccountsActivity;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * Grid and button ids match items_grid.
 */
@ItemListConfig( //
		layoutId = R.layout.items_grid, //
		imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.accounts_title, //
		actionButtonTextRes = R.string.update_item, //
		windowFeature = R.layout.forme_title, //
		listViewId = R.id.items_grid, //
		selectorRes = R.drawable.grid_row_selector_bg, //
		actionButtonId = R.id.update_item)
public class GotoQestActivity extends AccountsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the inherited onCreate starts with this mode already in
		// place.
		mode = "GO_TO_QEST";
		super.onCreate(savedInstanceState);
	}
}
