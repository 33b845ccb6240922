/*
 * A titleless dialog that lists the strings a subclass returns from getOptions. Each row is
 * inflated from function_dialog_row and may be aligned by a gravity value. A tap reports the row's
 * position to the listener, if one is set, and then closes the dialog. The list is built in the
 * constructor, so the options are fixed once the dialog exists.
 */
package net.melsafen.mobilebanking.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.melsafen.mobilebanking.askariyeh.R;

public abstract class OptionsDialog extends Dialog implements AdapterView.OnItemClickListener {
	public Context context;
	public OptionSelectedListener listener;
	/**
	 * -1 means rows keep the gravity from their layout; any other value is applied to each row's
	 * title.
	 */
	private int gravity=-1;

	public OptionsDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		// Must be called before setContentView, or the platform rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.function_dialog);
		this.context = context;
		// getOptions runs from this constructor, before subclass fields are initialized, so
		// subclasses must not rely on those fields there.
		OptionAdapter dta = new OptionAdapter(context,R.layout.function_dialog_row,getOptions());
		ListView lv = (ListView) findViewById(R.id.items_grid);
		lv.setAdapter(dta);
		lv.setOnItemClickListener(this);		
	}
	public OptionsDialog(Context context,String title,int align) {
		super(context, R.style.Theme_CustomDialog);
		// Set before the adapter is built; rows read it later in getView.
		gravity=align;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.function_dialog);
		this.context = context;
		((TextView)findViewById(R.id.dialog_title)).setText(title);
		OptionAdapter dta = new OptionAdapter(context,R.layout.function_dialog_row,getOptions());
		ListView lv = (ListView) findViewById(R.id.items_grid);
		lv.setAdapter(dta);
		lv.setOnItemClickListener(this);		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setOnOptionSelectedListener(OptionSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null)
			listener.onOptionSelected((short) position);
		// Dismisses even when no listener is set, so a tap always closes the dialog.
		dismiss();
	}

	public abstract String[] getOptions();

	/**
	 * A non-static inner class, so each row can read the dialog's gravity.
	 */
	public class OptionAdapter extends ArrayAdapter<String> {
		int id;

		public OptionAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			this.id = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			String item = getItem(position);
			// A recycled row view is reused as is; only a missing one is inflated.
			if (v == null) {
				LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent.
				v = mInflater.inflate(id, null, false);
			}
			TextView tv = (TextView) v.findViewById(R.id.function_dialog_row_title);
			tv.setText(item);
			if (gravity!=-1)
			tv.setGravity(gravity);
			return v;
		}
	}

	public interface OptionSelectedListener {
		void onOptionSelected(short option);
	}

}
