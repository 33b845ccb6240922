/*
 * Shows ListItem names in a grid inside a dialog, reports the tapped index to a SelectionListener,
 * and then closes itself. The theme, layouts, views and selector all come from integer keys
 * resolved through ThemeManagerFactory. The title and names pass through DeviceIds.toArabicDigits
 * before display.
 */
package net.melsafen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import net.melsafen.device.DeviceIds;

public class ItemPickerDialog extends BaseDialog implements
		AdapterView.OnItemClickListener {

	/**
	 * Receives the picked position and must be non-null, since onItemClick calls it
	 * unconditionally.
	 */
	private SelectionListener listener;

	public ItemPickerDialog(Context context, ListItem[] listItems,
			SelectionListener listener, String pickerTitle) {
		super(context, ThemeManagerFactory.getThemeManager().getResourceId(0));

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ThemeManagerFactory.getThemeManager().getResourceId(1));

		this.listener = listener;

		// A null title hides the title view entirely instead of showing empty text.
		if (pickerTitle == null)
			findViewById(ThemeManagerFactory.getThemeManager()
					.getResourceId(19))
					.setVisibility(View.GONE);
		else
			((TextView) findViewById(ThemeManagerFactory.getThemeManager()
					.getResourceId(20)))
					.setText(DeviceIds.toArabicDigits(pickerTitle));

		GridView grid = (GridView) findViewById(ThemeManagerFactory
				.getThemeManager().getResourceId(21));
		// Adapter positions match indexes in listItems, which is what the listener receives.
		grid.setAdapter(new ItemAdapter(context, listItems));

		grid.setOnItemClickListener(this);
		grid.setSelector(ThemeManagerFactory
				.getThemeManager()
				.getResourceId(23));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The listener runs before dismiss, so it still sees the dialog open.
		listener.onItemSelected(position);
		dismiss();
	}

	public class ItemAdapter extends ArrayAdapter<ListItem> {

		public Context context;

		public ItemAdapter(Context context, ListItem[] objects) {
			super(context, 0, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; only a null convertView inflates a new row,
			// with no parent attached.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(ThemeManagerFactory.getThemeManager()
						.getResourceId(6),
						null);
			}

			((TextView) v.findViewById(ThemeManagerFactory.getThemeManager()
					.getResourceId(22)))
					.setText(DeviceIds.toArabicDigits(getItem(position)
							.getName()));

			return v;
		}

	}

	/**
	 * Callback for the chosen index into the array passed to the constructor.
	 */
	public interface SelectionListener {
		public void onItemSelected(int position);
	};

}
