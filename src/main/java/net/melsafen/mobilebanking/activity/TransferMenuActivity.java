/*
 * Builds the transfer submenu and maps a tapped entry to the screen that handles it. The plain
 * transfer entry is always listed, while the other three appear only when their boolean resources
 * are true. Entries are told apart in openItem by their text resource id, and both interbank
 * entries open the same screen with a different PARAM_TRANS_TYPE.
 */
package net.melsafen.mobilebanking.activity;

import android.content.Intent;

import java.util.ArrayList;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.database.entity.Entity;
import net.melsafen.mobilebanking.activity.extended.GotoInterbankTransferActivity;
import net.melsafen.mobilebanking.activity.extended.GotoTranferActivity;
import net.melsafen.mobilebanking.askariyeh.R;

@ItemListConfig(
        layoutId = R.layout.submenu_items_list,
        imageViewId = R.id.forme_title_icon,
        headerImageRes = R.drawable.transfer_title,
        actionButtonTextRes = R.string.update_item,
        windowFeature = R.layout.forme_title,
        listViewId = R.id.items_grid,
        selectorRes = R.drawable.tranp,
        actionButtonId = R.id.update_item)
public class TransferMenuActivity extends MenuListActivity {

    @Override
    protected ArrayList<ListItemView> buildMenuItems() {
        ArrayList<ListItemView> items = new ArrayList<ListItemView>();

        items.add(new ListItemView(R.drawable.icon_transfer_transp_bg, R.string.transfer));
        // Entries are added in list order, so enabled options keep this order and disabled ones
        // leave no gap.
        if (getResources().getBoolean(R.bool.has_shetabi_operations))
            items.add(new ListItemView(R.drawable.icon_transfer_shetaabi_transp_bg, R.string.shetaab_transfer));
        if (getResources().getBoolean(R.bool.has_ach_transfer))
            items.add(new ListItemView(R.drawable.icon_transfer_paya_transp_bg, R.string.paya_transfer));
        if (getResources().getBoolean(R.bool.has_rtgs_transfer))
            items.add(new ListItemView(R.drawable.icon_transfer_satna_transp_bg, R.string.satna_transfer));

        return items;
    }

    @Override
    protected boolean isSelectable(Entity e) {
        // Every entry can be selected.
        return true;
    }

    @Override
    protected void openItem(Entity e) {
        ListItemView menuItem = (ListItemView) e;

        Intent intent = null;
        // The text resource id set in buildMenuItems is the only key used to tell entries apart.
        if (menuItem.textRes == R.string.transfer) {
            intent = new Intent(this, GotoTranferActivity.class);
        }
        else if (menuItem.textRes == R.string.shetaab_transfer) {
            intent = new Intent(this, TransferShetaabiActivity1.class);
        }
        else if (menuItem.textRes == R.string.paya_transfer) {
            intent = new Intent(this, GotoInterbankTransferActivity.class);
            // The paya entry passes type 1 and the satna entry below passes type 2 under
            // PARAM_TRANS_TYPE.
            intent.putExtra("PARAM_TRANS_TYPE", 1);
        }
        else if (menuItem.textRes == R.string.satna_transfer) {
            intent = new Intent(this, GotoInterbankTransferActivity.class);
            intent.putExtra("PARAM_TRANS_TYPE", 2);
        }
        startActivity(intent);
    }
}
