/*
 * Binds form data to views looked up by id in an Activity. populateToView and populateToBean each
 * run one applyer built over this binder as its BindingHost, and those applyers call back into the
 * host methods here. Failed lookups and property access are swallowed and leave empty or null
 * results. Validation messages collect in a list that getErrors hands out directly, and nothing
 * here clears it.
 */
package net.melsafen.form;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.binding.BeanApplyer;
import net.melsafen.binding.BindingHost;
import net.melsafen.binding.ViewApplyer;

import org.apache.commons.beanutils.PropertyUtils;

public abstract class ActivityFormBinder implements BindingHost {

	private BeanApplyer viewPopulator;
	private ViewApplyer beanPopulator;
	private List<String> errors;

	private Activity activity;

	protected ActivityFormBinder(Activity activity) {
		viewPopulator = new BeanApplyer(this);
		beanPopulator = new ViewApplyer(this);
		errors = new ArrayList<String>();
		this.activity = activity;
	}

	public void populateToView() {
		viewPopulator.apply();
	}

	public void populateToBean() {
		beanPopulator.apply();
	}

	@Override
	public void setTextValue(int viewId, String value) {
		((TextView) activity.findViewById(viewId)).setText(value);
	}

	@Override
	public String getTextValue(int viewId) {
		String result = "";
		TextView view = (TextView) activity.findViewById(viewId);
		try {
			// A missing view makes findViewById return null, so this call fails and "" is
			// returned; a view that is not a TextView throws at the cast above, outside the try.
			result = view.getText().toString();
		} catch (Exception ex) {
		}
		return result;
	}

	@Override
	public Object getPropertyValue(int viewId, String propertyName) {
		Object result = null;
		View view = activity.findViewById(viewId);
		try {
			// Reads a bean property of the view through Commons BeanUtils; any failure, including
			// a missing view, yields null.
			result = PropertyUtils.getProperty(view, propertyName);
		} catch (Exception ex) {
		}
		return result;
	}

	@Override
	public void setPropertyValue(int viewId, String propertyName, Object value) {
		View view = activity.findViewById(viewId);
		try {
			PropertyUtils.setProperty(view, propertyName, value);
		} catch (Exception ex) {
		}
	}

	@Override
	public void setViewVisibility(int viewId, int visibility) {
		View view = activity.findViewById(viewId);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	@Override
	public String getMessageById(int messageId) {
		return activity.getResources().getString(messageId);
	}

	@Override
	public void addValidationError(String message) {
		errors.add(message);
	}

	public List<String> getErrors() {
		return errors;
	}
}
