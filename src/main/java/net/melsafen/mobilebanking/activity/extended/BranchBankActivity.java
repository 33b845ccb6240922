package net.melsafen.mobilebanking.activity.extended;

import android.os.Bundle;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.mobilebanking.activity.BankListActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.ui.AppPreferences;

/**
 * -1 leaves the subtitle and all six option slots unused. The search button and grid ids must
 * exist in bank_list_activity.
 */
@ItemListConfig( //
		layoutRes = R.layout.bank_list_activity, //
		titleIconRes = R.id.forme_title_icon, titleDrawableRes = R.drawable.title_branches, //
		titleTextRes = R.string.search, //
		subtitleRes = -1, //
		titleLayoutRes = R.layout.forme_title, //
		gridRes = R.id.items_grid, //
		rowBackgroundRes = R.drawable.grid_row_selector_bg, //
		buttonRes = R.id.btnSearch, //
		optionRes1 = -1, //
		optionRes2 = -1, //
		optionRes3 = -1, //
		optionRes4 = -1, //
		optionRes5 = -1, //
		optionRes6 = -1, flag = false)
public class BranchBankActivity extends BankListActivity {

	/**
	 * The style and useLocation are set before super.onCreate, so both are already in place while
	 * the parent list is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getTheme().applyStyle(
				AppPreferences.getFontStyle().getStyleRes(),
				true);
		useLocation = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupContent(Bundle savedInstanceState) {
		// bankId comes from resources and must be set before super.setupContent runs.
		bankId = getResources().getString(R.string.bank_id);
		super.setupContent(savedInstanceState);
	}

}
