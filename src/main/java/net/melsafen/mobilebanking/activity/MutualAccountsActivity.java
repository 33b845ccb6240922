/*
 * Lists the MutualAccount rows held by LocalDataService, showing the owner and the number in
 * Persian digits. Adding and editing both open InsertMutualAccountActivity, and deleting goes
 * straight to LocalDataService by id. On resume it switches ReLoginTimer on, and it restarts the
 * timer on every user interaction.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.melsafen.adapter.LayoutArrayAdapter;
import net.melsafen.annotations.ItemListActivity;
import net.melsafen.annotations.ItemListConfig;
import net.melsafen.database.entity.Entity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.MutualAccount;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.ReLoginTimer;
import net.melsafen.ui.AppPreferences;

/**
 * Saved accounts, kept only on the device. The action button adds one and a tap edits it, both in
 * InsertMutualAccountActivity under request code 1, which reloads the list on RESULT_OK. A long
 * press asks to delete the account.
 */
@ItemListConfig( //
		layoutId = R.layout.items_grid, //
		imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_mutual_account, //
		actionButtonTextRes = R.string.add_mutual_account, //
		helpButtonId = -1, //
		windowFeature = R.layout.forme_title, //
		listViewId = R.id.items_grid, //
		selectorRes = R.drawable.grid_row_selector_bg, //
		actionButtonId = R.id.update_item, //
		helpId = -1, //
		dialogTheme = R.style.Theme_CustomDialog, //
		confirmDialogLayoutId = R.layout.ask_delete_dialog, //
		dialogConfirmButtonId = R.id.btnDelete, //
		dialogCancelButtonId = R.id.btnCancel, //
		errorDialogLayoutId = R.layout.delete_error_dialog, fullscreen = false)
public class MutualAccountsActivity extends ItemListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The font style is applied to the theme before super.onCreate, so views built during it
		// use the chosen style. Applying it afterwards would not restyle views that already exist.
		getTheme().applyStyle(AppPreferences.getFontStyle().getStyleRes(), true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.empty_grid_text)).setText(R.string.empty_mutual_accounts);
		((TextView) findViewById(R.id.textNotice)).setText(R.string.mutual_accounts_notice);
	}

	@Override
	protected ArrayAdapter<? extends Entity> createAdapter() {
		// Read again on every createAdapter, so a refresh shows rows added or deleted since the
		// last one.
		List<MutualAccount> accounts = LocalDataService.getInstance().getMutualAccounts();
		// With no accounts, the empty text shows and the notice is hidden. Otherwise, the reverse.
		findViewById(R.id.empty_grid).setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
		findViewById(R.id.linNoticeChooseSourceAccount).setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
		return new LayoutArrayAdapter<MutualAccount>(this, R.layout.items_grid_row, accounts) {
			@Override
			public void bindItem(MutualAccount account, View row) {
				((TextView) row.findViewById(R.id.items_grid_row_line_one)).setText(account.getOwner());
				((TextView) row.findViewById(R.id.items_grid_row_line_two)).setText(NumberUtils.toPersianDigits(account.getAccountNo()));
			}

			@Override
			public int layoutId() {
				return R.layout.items_grid_row;
			}
		};
	}

	@Override
	protected void onActionButtonClick() {
		// No extra is attached here; that absent extra is the only difference from the edit path.
		startActivityForResult(new Intent(this, InsertMutualAccountActivity.class), 1);
	}

	@Override
	protected void openItem(Entity entity) {
		Intent intent = new Intent(this, InsertMutualAccountActivity.class);
		intent.putExtra("PARAM_EDIT_MUTUAL_ACC", (MutualAccount) entity);
		// Uses the same request code 1 as the add path, so both come back through the same result
		// handling.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void deleteItem(Entity entity) {
		// Deletes by the row's generated id, so the entity must have been loaded from the database
		// and not be a new, unsaved one.
		LocalDataService.getInstance().deleteMutualAccount(entity.getId());
	}

	@Override
	protected Class<? extends Activity> getHelpActivity() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Switched back on at every resume, because another screen may have left the timer off.
		ReLoginTimer.getInstance().setActive(true);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch restarts the timer, so it measures time since the last interaction.
		ReLoginTimer.getInstance().restart();
	}
}
