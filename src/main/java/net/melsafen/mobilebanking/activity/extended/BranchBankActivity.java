/*
 * Branch list screen built on BankListActivity. The ItemListConfig annotation sets the bank list
 * layout, the branches title image and a search action button. The class turns location use on and
 * supplies the bank id before the inherited setup runs.
 */
package net.melsafen.mobilebanking.activity.extended;

import android.os.Bundle;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.mobilebanking.activity.BankListActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.ui.AppPreferences;

/**
 * The search button and grid ids must exist in bank_list_activity.
 */
@ItemListConfig( //
		layoutId = R.layout.bank_list_activity, //
		imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_branches, //
		actionButtonTextRes = R.string.search, //
		windowFeature = R.layout.forme_title, //
		listViewId = R.id.items_grid, //
		selectorRes = R.drawable.grid_row_selector_bg, //
		actionButtonId = R.id.btnSearch)
public class BranchBankActivity extends BankListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getTheme().applyStyle(
				AppPreferences.getFontStyle().getStyleRes(),
				true);
		// Set before super.onCreate so the inherited creation code already sees location use
		// enabled.
		useLocation = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupContent(Bundle savedInstanceState) {
		// bankId is read from the bank_id string resource before the inherited setupContent runs.
		bankId = getResources().getString(R.string.bank_id);
		super.setupContent(savedInstanceState);
	}

}
