/*
 * Account list screen that sets mode "GO_TO_REMAIN_LIST". The items_grid layout, accounts title
 * and update button are the same as in the other AccountsActivity screens.
 */
package net.melsafen.mobilebanking.activity.extended;

import android.os.Bundle;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.mobilebanking.activity.AccountsActivity;
import net.melsafen.mobilebanking.askariyeh.R;

@ItemListConfig( //
		layoutId = R.layout.items_grid, //
		imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.accounts_title, //
		actionButtonTextRes = R.string.update_item, //
		windowFeature = R.layout.forme_title, //
		listViewId = R.id.items_grid, //
		selectorRes = R.drawable.grid_row_selector_bg, //
		actionButtonId = R.id.update_item)
public class GotoRemainedActivity extends AccountsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needs to precede super.onCreate so the inherited creation runs with this mode.
		mode = "GO_TO_REMAIN_LIST";
		super.onCreate(savedInstanceState);
	}
}
