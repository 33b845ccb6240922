/*
 * Base for menus whose rows are built by buildMenuItems and drawn by a LayoutArrayAdapter from an
 * icon and a title. Each row asks isSelectable whether it can be tapped. Each item's id is taken
 * from its text resource, so item identity depends on the text chosen.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.melsafen.adapter.LayoutArrayAdapter;
import net.melsafen.database.entity.Entity;
import net.melsafen.mobilebanking.activity.base.StandardBrowseActivity;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * Base of the sub-menus: a list of icon and text rows built by buildMenuItems. Subclasses open a
 * row in openItem, telling rows apart by textRes. The action button rebuilds the list, and a long
 * press does nothing.
 */
public abstract class MenuListActivity extends StandardBrowseActivity {

    /**
     * One menu row: an icon drawable and a text resource, which also serves as its id.
     */
    public static class ListItemView implements Entity {

        /**
         * A drawable resource id, set on the row's icon view.
         */
        public int drawableRes;

        /**
         * A string resource id, used both as the row title and as the row id.
         */
        public int textRes;

        public ListItemView(int drawableRes, int textRes) {
            this.drawableRes = drawableRes;
            this.textRes = textRes;
        }

        @Override
        public Long getId() {
            // The int resource id is widened to long. Two items that share a text resource
            // therefore report the same id.
            return (long) textRes;
        }
    }

    /**
     * Called on every createAdapter, so each refresh asks the subclass for a new list.
     */
    protected abstract ArrayList<ListItemView> buildMenuItems();

    /**
     * A row for which this returns false is shown but cannot be clicked.
     */
    protected abstract boolean isSelectable(Entity item);

    @Override
    protected ArrayAdapter<? extends Entity> createAdapter() {
        // The row layout is given to the constructor and returned again from layoutId; both must
        // name the same layout.
        return new LayoutArrayAdapter<ListItemView>(this, R.layout.menu_list_row, buildMenuItems()) {
            @Override
            public void bindItem(ListItemView item, View row) {
                ((ImageView) row.findViewById(R.id.menu_list_row_icon)).setImageResource(item.drawableRes);
                ((TextView) row.findViewById(R.id.menu_list_row_title)).setText(item.textRes);
            }

            @Override
            public int layoutId() {
                return R.layout.menu_list_row;
            }

            @Override
            public boolean isEnabled(int position) {
                // Maps the row position to its item and asks the subclass, so disabling is decided
                // per item, not per position.
                return isSelectable(getItem(position));
            }
        };
    }

    @Override
    protected void onActionButtonClick() {
        // Rebuilding calls buildMenuItems again, so a subclass can return a different list on each
        // refresh.
        refreshList();
    }

    @Override
    protected boolean showConfirmDialog(Entity item) {
        return true;
    }

    @Override
    protected void deleteItem(Entity item) {
    }

    @Override
    protected Class<? extends Activity> getHelpActivity() {
        return null;
    }

    @Override
    protected boolean isSyncAvailable() {
        return false;
    }
}
