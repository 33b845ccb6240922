/*
 * ThemeManager that maps small integer keys to resource ids by array index. The keys used
 * throughout the UI code are positions in this array; for example, 0 is the dialog theme, 8 the
 * number picker layout, and 16 and 17 the increment and decrement buttons.
 */
package net.melsafen.ui;

import net.melsafen.mobilebanking.askariyeh.R;

public class JAbacusUIThemeManager implements ThemeManager {

	/**
	 * The order of entries is the key contract: inserting or removing an entry shifts every later
	 * key. A key outside the array throws ArrayIndexOutOfBoundsException.
	 */
	static private int[] resourceIds = new int[] { R.style.Theme_CustomDialog, R.layout.dialog_list_grid,
			R.layout.timestamp_picker, -1, R.layout.month_picker, R.layout.date_picker, R.layout.dialog_list_row,
			R.layout.spinner_view,
			R.layout.number_picker,
			R.id.cancle, R.id.save, R.id.year_picker, R.id.month_picker, R.id.day_picker, R.id.hour_picker,
			R.id.min_picker, R.id.increment, R.id.decrement, R.id.timepicker_input, R.id.dialog_title_section,
			R.id.dialog_title, R.id.items_grid, R.id.function_dialog_row_title, R.drawable.tranp,
			R.id.spinner_view };

	@Override
	public int getResourceId(int resourceKey) {
		return resourceIds[resourceKey];
	}

}
