/*
 * Copies a Date between the host property named after the field and the "date" property of the
 * view with DatePickerBind.viewId, with no text formatting.
 */
package net.melsafen.binding.handler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import net.melsafen.binding.BindingHost;
import net.melsafen.binding.DatePickerBind;

import org.apache.commons.beanutils.PropertyUtils;

public class DatePickerHandler implements BindingHandler {

	@Override
	public boolean readFromView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		if (field.isAnnotationPresent(DatePickerBind.class)) {
			// The cast needs a Date or null from the host; a null is stored in the property as it
			// is.
			Date value = (Date) host.getPropertyValue(field.getAnnotation(
					DatePickerBind.class).viewId(), "date");
			PropertyUtils.setProperty(host, field.getName(), value);
			return true;
		}
		return false;
	}

	@Override
	public boolean writeToView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		if (field.isAnnotationPresent(DatePickerBind.class)) {

			// Unlike DateHandler, a null date is not skipped. It is sent to the view, so the host
			// decides what null means for that view.
			Date pValue = (Date) PropertyUtils.getProperty(host, field.getName());
			host.setPropertyValue(field.getAnnotation(DatePickerBind.class)
					.viewId(), "date", pValue);

			return true;
		}
		return false;
	}
}
