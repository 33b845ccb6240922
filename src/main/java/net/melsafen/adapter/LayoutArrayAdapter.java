/*
 * An ArrayAdapter whose rows come from its own ItemBinder methods. getView inflates layoutId()
 * only when the list offers no recycled view, and always calls bindItem afterwards.
 */
package net.melsafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class LayoutArrayAdapter<T> extends ArrayAdapter<T> implements
		ItemBinder<T> {

	public LayoutArrayAdapter(Context context, int textViewResourceId,
			List<T> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever the last bindItem call set, so bindItem has to reset every
		// part of the view it touches.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled and new rows both reach bindItem, so layoutId() must name the same layout
			// on every call.
			convertView = vi.inflate(layoutId(), null, false);
		}

		bindItem(getItem(position), convertView);

		return convertView;
	}
}
