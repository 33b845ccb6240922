/*
 * Shows the balance submenu. It lists an internal balance entry and, only when the
 * has_shetabi_operations flag is set, a card balance entry. Tapping an entry opens
 * GotoRemainedActivity or RemainShetaabiActivity.
 */
package net.melsafen.mobilebanking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.database.entity.Entity;
import net.melsafen.mobilebanking.activity.extended.GotoRemainedActivity;
import net.melsafen.mobilebanking.askariyeh.R;

@ItemListConfig(layoutId = R.layout.submenu_items_list, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.remain_title,
actionButtonTextRes = R.string.update_item, windowFeature = R.layout.forme_title, listViewId = R.id.items_grid,
selectorRes = R.drawable.tranp, actionButtonId = R.id.update_item)
public class RemainBalanceMenuActivity extends MenuListActivity {

    /**
     * The base class builds the list first, then the update button it configured is hidden,
     * because this menu has nothing to update.
     */
    @Override
    protected void setupContent(Bundle savedState) {
        super.setupContent(savedState);
        findViewById(R.id.update_item).setVisibility(View.GONE);
    }

    @Override
    protected ArrayList<ListItemView> buildMenuItems() {

        ArrayList<ListItemView> listItems = new ArrayList<ListItemView>();

        // The order of entries sets their order in the grid: the internal balance always comes
        // first, and the card entry is added only when the flag is set.
        listItems.add(new ListItemView(R.drawable.icon_remain_transp_bg, R.string.internal_remain));
        if (getResources().getBoolean(R.bool.has_shetabi_operations)) {
            listItems.add(new ListItemView(R.drawable.icon_remain_shetaabi_transp_bg, R.string.card_remain));
        }

        return listItems;
    }

    /**
     * Every entry can be selected, so openItem receives any tapped item.
     */
    @Override
    protected boolean isSelectable(Entity item) {
        return true;
    }

    @Override
    protected void openItem(Entity selectedItem) {
        ListItemView item = (ListItemView) selectedItem;

        // buildMenuItems only creates these two entries, so one of the branches always sets intent.
        Intent intent = null;
        // The item is matched by its text resource id, because that is the only field this code
        // sets that tells the two entries apart.
        if (item.textRes == R.string.internal_remain) {
            intent = new Intent(this, GotoRemainedActivity.class);
        } else if(item.textRes == R.string.card_remain){
        	intent = new Intent(this, RemainShetaabiActivity.class);
        }

        startActivity(intent);

    }

}
