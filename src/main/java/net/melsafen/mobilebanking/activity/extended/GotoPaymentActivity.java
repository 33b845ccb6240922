/*
 * Payment entry into the account list. The layout, accounts title and update button are the same
 * as the other AccountsActivity screens. It sets mode to "payment.xml" before creation.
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
public class GotoPaymentActivity extends AccountsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Placed before super.onCreate so the inherited creation code sees this mode string as
		// written.
		mode = "payment.xml";
		super.onCreate(savedInstanceState);
	}
}
