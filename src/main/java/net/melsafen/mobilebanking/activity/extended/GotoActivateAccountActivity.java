/*
 * Account list screen built on AccountsSpecifiedActivity. It uses the items_grid layout with the
 * activate-account title image and an update button. The only other thing it adds is the mode
 * string "GO_TO_ACTIVATE_ACCOUNT".
 */
package net.melsafen.mobilebanking.activity.extended;

import android.os.Bundle;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.mobilebanking.activity.AccountsSpecifiedActivity;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * update_item serves as the button id.
 */
@ItemListConfig( //
		layoutId = R.layout.items_grid, //
		imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_activate_account, //
		actionButtonTextRes = R.string.update_item, //
		windowFeature = R.layout.forme_title, //
		listViewId = R.id.items_grid, //
		selectorRes = R.drawable.grid_row_selector_bg, //
		actionButtonId = R.id.update_item)
public class GotoActivateAccountActivity extends AccountsSpecifiedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, since the inherited onCreate runs with whatever mode
		// holds at that point.
		mode = "GO_TO_ACTIVATE_ACCOUNT";
		super.onCreate(savedInstanceState);
	}
}
