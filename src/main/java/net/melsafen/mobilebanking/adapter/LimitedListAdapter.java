/*
 * Caps how many rows an ArrayAdapter reports. setLimit stores the cap and refreshes views, and
 * getCount returns the smaller of the cap and the list size.
 */
package net.melsafen.mobilebanking.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class LimitedListAdapter<G> extends ArrayAdapter<G> {

    private List<G> items;
    private Integer limit;

    protected LimitedListAdapter(Context context, int resource, List<G> objects) {
        super(context, resource, objects);
        this.items = objects;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (limit != null) {
            // Example: limit 5 with 3 items reports 3, and limit 2 reports 2; a null limit reports
            // the full count.
            return limit<=items.size()?limit:items.size();
        } else {
            return super.getCount();
        }
    }
}
