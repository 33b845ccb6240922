/*
 * Shows a menu of password-change entries and opens the matching change screen when one is tapped.
 * buildMenuItems supplies the entries, the inherited list screen shows them, and openItem maps the
 * tapped entry to an activity by its text resource; the inherited Update button is hidden after
 * the base setup.
 */
package net.melsafen.mobilebanking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.database.entity.Entity;
import net.melsafen.mobilebanking.askariyeh.R;

@ItemListConfig(
    layoutId = R.layout.submenu_items_list,
    imageViewId = R.id.forme_title_icon,
    headerImageRes = R.drawable.changepass_title,
    actionButtonTextRes = R.string.update_item,
    windowFeature = R.layout.forme_title,
    listViewId = R.id.items_grid,
    selectorRes = R.drawable.tranp,
    actionButtonId = R.id.update_item
)
public class PasswordMenuActivity extends MenuListActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // hide 'Update' button
        findViewById(R.id.update_item).setVisibility(View.GONE);
    }

    @Override
    protected ArrayList<ListItemView> buildMenuItems() {
        ArrayList<ListItemView> list = new ArrayList<ListItemView>();
        list.add(
                new ListItemView(
                        R.drawable.btn_primary_pass_change_transp_bg,
                        R.string.changePrimaryPassword));

        // The secondary-password entry is added only when the has_pin2 resource flag is true, so
        // the list holds one or two entries.
        if (getResources().getBoolean(R.bool.has_pin2))
            list.add(
                    new ListItemView(
                            R.drawable.btn_secondary_pass_change_transp_bg,
                            R.string.changeSecondaryPassword));


        return list;
    }

    @Override
    protected boolean isSelectable(Entity item) {
        // Every entry in this menu can be tapped.
        return true;
    }

    @Override
    protected void openItem(Entity item) {
        // Items handed back by the base list are the ListItemView objects built in buildMenuItems,
        // so the cast holds for them.
        ListItemView itemView = (ListItemView) item;

        Intent intent = null;

        // Entries are told apart by their text resource id, not by their position in the list.
        if (itemView.textRes == R.string.changePrimaryPassword)
            intent = new Intent(this, ChangePassActivity.class);
        else if (itemView.textRes == R.string.changeSecondaryPassword)
            intent = new Intent(this, ChangeSecondaryPassActivity.class);

        startActivity(intent);
    }

}
