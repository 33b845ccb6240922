/*
 * Fills the same BindingHost role as ActivityFormBinder, but every lookup by id searches the
 * subtree of the View given to the constructor. Messages come from that view's resources.
 * populateToView and populateToBean run the two applyers built over this binder. Failures in text
 * or property access return "" or null, or change nothing.
 */
package net.melsafen.form;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.binding.BeanApplyer;
import net.melsafen.binding.BindingHost;
import net.melsafen.binding.ViewApplyer;

import org.apache.commons.beanutils.PropertyUtils;

public abstract class ViewFormBinder implements BindingHost {

	private BeanApplyer viewPopulator;
	private ViewApplyer beanPopulator;
	private List<String> errors;

	private View view;

	public ViewFormBinder(View view) {
		viewPopulator = new BeanApplyer(this);
		beanPopulator = new ViewApplyer(this);
		errors = new ArrayList<String>();
		this.view = view;
	}

	public void populateToView() {
		viewPopulator.apply();
	}

	public void populateToBean() {
		beanPopulator.apply();
	}

	@Override
	public void setTextValue(int viewId, String value) {
		((TextView) view.findViewById(viewId)).setText(value);
	}

	@Override
	public String getTextValue(int viewId) {
		String result = "";
		// The local named view shadows the field, so the root is reached through this.view.
		TextView view = (TextView) this.view.findViewById(viewId);
		try {
			result = view.getText().toString();
		} catch (Exception ex) {
		}
		return result;
	}

	@Override
	public Object getPropertyValue(int viewId, String propertyName) {
		Object result = null;
		View view = this.view.findViewById(viewId);
		try {
			result = PropertyUtils.getProperty(view, propertyName);
		} catch (Exception ex) {
		}
		return result;
	}

	@Override
	public void setPropertyValue(int viewId, String propertyName, Object value) {
		View view = this.view.findViewById(viewId);
		try {
			// Any failure to set the property, including a missing view, is dropped without
			// notice.
			PropertyUtils.setProperty(view, propertyName, value);
		} catch (Exception ex) {
		}
	}

	@Override
	public void setViewVisibility(int viewId, int visibility) {
		View view = this.view.findViewById(viewId);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	@Override
	public String getMessageById(int messageId) {
		return view.getResources().getString(messageId);
	}

	@Override
	public void addValidationError(String message) {
		errors.add(message);
	}

	public List<String> getErrors() {
		// Returns the live list, so messages from earlier runs stay in it.
		return errors;
	}
}
